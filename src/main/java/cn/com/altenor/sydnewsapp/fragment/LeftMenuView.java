/*
 * Side-menu fragment with four buttons that open the read-paper page, the write-email page,
 * feedback and the about page. All four buttons share one touch listener, which greys a button
 * while it is pressed, and one click listener, which starts the target activity with the
 * night-mode flag read from MainActivity. The fragment casts its host to MainActivity, so it works
 * only inside that activity.
 */
package cn.com.altenor.sydnewsapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.activity.AboutSydActivity;
import cn.com.altenor.sydnewsapp.activity.FeedbackActivity;
import cn.com.altenor.sydnewsapp.activity.MainActivity;
import cn.com.altenor.sydnewsapp.activity.ModuleActivity;

public class LeftMenuView extends Fragment implements View.OnTouchListener, View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment passes itself to setLoseLeftMenuView only when the system recreates it from
        // saved state, not on a fresh create.
        if (savedInstanceState != null) {
            ((MainActivity) getActivity()).setLoseLeftMenuView(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left_menu, container, false);
        Button btnReadPaper, btnWriteEmail, btnFeedback, btnSyd;
        btnReadPaper = (Button) view.findViewById(R.id.btn_read_paper);
        btnWriteEmail = (Button) view.findViewById(R.id.btn_write_email);
        btnSyd = (Button) view.findViewById(R.id.btn_syd);
        btnFeedback = (Button) view.findViewById(R.id.btn_feedback);
        btnReadPaper.setOnClickListener(this);
        btnWriteEmail.setOnClickListener(this);
        btnSyd.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnReadPaper.setOnTouchListener(this);
        btnWriteEmail.setOnTouchListener(this);
        btnSyd.setOnTouchListener(this);
        btnFeedback.setOnTouchListener(this);
        return view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d("LeftMenuView +", "ACTION_DOWN");
        Log.d("LeftMenuView", "onTouch");
        switch(v.getId()) {
            case R.id.btn_read_paper:
            case R.id.btn_write_email:
            case R.id.btn_feedback:
            case R.id.btn_syd:
                Button btn = (Button)v;
                // Only ACTION_DOWN greys the button; MOVE, UP and CANCEL all clear it, so sliding
                // a finger while pressing also removes the highlight.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    btn.setBackgroundColor(getActivity().getResources().getColor(R.color.syd_grey));
                } else {
                    btn.setBackgroundColor(getActivity().getResources().getColor(R.color.touming));
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the button's own click handling still
        // runs and onClick is called.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_read_paper:
                // The read and write buttons both open ModuleActivity with a URL, and differ only
                // in the back extra, false here and true for write.
                Intent readIntent = new Intent(getActivity(), ModuleActivity.class);
                readIntent.putExtra("isNight", ((MainActivity)getActivity()).isNightMode());
                readIntent.putExtra("url", getResources().getString(R.string.url_read_paper));
                readIntent.putExtra("back", false);
                startActivity(readIntent);
                break;
            case R.id.btn_write_email:
                Intent writeIntent = new Intent(getActivity(), ModuleActivity.class);
                writeIntent.putExtra("isNight", ((MainActivity)getActivity()).isNightMode());
                writeIntent.putExtra("url", getResources().getString(R.string.url_write_email));
                writeIntent.putExtra("back", true);
                startActivity(writeIntent);
                break;
            case R.id.btn_feedback:
                // Feedback gets only the night-mode flag and no URL.
                Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                feedbackIntent.putExtra("isNight", ((MainActivity)getActivity()).isNightMode());
                startActivity(feedbackIntent);
                break;
            case R.id.btn_syd:
                Intent sydIntent = new Intent(getActivity(), AboutSydActivity.class);
                sydIntent.putExtra("isNight", ((MainActivity)getActivity()).isNightMode());
                // This reads the URL through the activity's resources, which gives the same string
                // table as the fragment's getResources.
                sydIntent.putExtra("url", getActivity().getResources().getString(R.string.url_about_us));
                startActivity(sydIntent);
                break;
            default:
                break;
        }
    }
}
