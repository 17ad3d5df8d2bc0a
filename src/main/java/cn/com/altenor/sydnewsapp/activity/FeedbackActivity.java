/*
 * Collects feedback text and a contact string, validates them and shows a toast with the outcome;
 * it also themes its views for night or day and closes on a rightward swipe. onCreate binds the
 * views, registers this activity as the click listener for the back and commit buttons, then
 * applies the theme from the caller's isNight extra, which is false when absent. onTouchEvent
 * keeps the previous raw finger position in lastX/lastY between events. onClick hands the contact
 * string to checkContact, which classifies it as a phone number or an email.
 */
package cn.com.altenor.sydnewsapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.altenor.sydnewsapp.R;
import cn.com.altenor.sydnewsapp.tool.BrightnessTool;

public class FeedbackActivity extends Activity implements View.OnClickListener{
    private LinearLayout activityFeedback, feedTopBar;
    private TextView titleFeedback;
    private EditText editContent, editContact;
    private Button btnCommit;
    private ImageButton btnFeedbackBack;
    /**
     * Raw screen coordinates of the previous touch event, set on ACTION_DOWN and updated on each
     * ACTION_MOVE, so swipe distance is measured per move event and not from the start of the
     * gesture.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // 读取主页面的模式
        boolean isNight = getIntent().getBooleanExtra("isNight", false);

        activityFeedback = (LinearLayout)findViewById(R.id.activity_feedback);
        feedTopBar = (LinearLayout)findViewById(R.id.feed_top_bar);
        titleFeedback = (TextView)findViewById(R.id.title_feedback);
        editContent = (EditText)findViewById(R.id.edit_content);
        editContact = (EditText)findViewById(R.id.edit_contact);
        btnCommit = (Button)findViewById(R.id.btn_commit);
        btnFeedbackBack = (ImageButton)findViewById(R.id.btn_feedback_back);

        btnCommit.setOnClickListener(this);
        btnFeedbackBack.setOnClickListener(this);

        // Runs after every findViewById call because setNightMode writes to all the bound views;
        // calling it earlier would dereference null fields.
        setNightMode(isNight);
    }

    private void setNightMode(boolean isNight) {
        BrightnessTool myBrightness = new BrightnessTool();
        // Night mode passes 0 to BrightnessTool and day mode passes -1. Each branch then recolours
        // the same views, except editContact, whose background keeps whatever the layout set.
        myBrightness.changeAppBrightness(this, isNight ? 0 : -1);
        if (isNight) {
            activityFeedback.setBackgroundColor(getResources().getColor(R.color.black));
            feedTopBar.setBackgroundColor(getResources().getColor(R.color.syd_black));
            btnFeedbackBack.setBackgroundColor(getResources().getColor(R.color.syd_black));
            btnFeedbackBack.setImageResource(R.mipmap.btn_news_back_night);
            titleFeedback.setTextColor(getResources().getColor(R.color.syd_grey));
            btnCommit.setBackgroundColor(getResources().getColor(R.color.syd_grey));
            editContent.setBackground(getResources().getDrawable(R.drawable.feed_back_edit_text_night));
            editContent.setTextColor(getResources().getColor(R.color.syd_grey));
            editContact.setTextColor(getResources().getColor(R.color.syd_grey));
        } else {
            activityFeedback.setBackgroundColor(getResources().getColor(R.color.syd_white));
            feedTopBar.setBackgroundColor(getResources().getColor(R.color.white));
            btnFeedbackBack.setBackgroundColor(getResources().getColor(R.color.white));
            btnFeedbackBack.setImageResource(R.mipmap.btn_news_back);
            titleFeedback.setTextColor(getResources().getColor(R.color.syd_black));
            btnCommit.setBackgroundColor(getResources().getColor(R.color.syd_red));
            editContent.setBackground(getResources().getDrawable(R.drawable.feed_back_edit_text));
            editContent.setTextColor(getResources().getColor(R.color.syd_black));
            editContact.setTextColor(getResources().getColor(R.color.syd_black));
        }
    }

    // 处理 ”onTouchEvent“
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX, currentY;
        currentX = event.getRawX();
        currentY = event.getRawY();
        float increX;
        float increY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = currentX;
                lastY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive increX means the finger moved left and a negative one means right.
                // lastX/lastY are refreshed before the test, so the next move compares against
                // this one.
                increX = lastX - currentX;
                increY = lastY - currentY;
                lastX = currentX;
                lastY = currentY;
                // 如果滑动幅度大于50
                if (Math.abs(increX) > Math.abs(increY) && increX < 0 && Math.abs(increX) >= 50) {
                    // Finishes only when the horizontal step outweighs the vertical one, goes
                    // right, and is at least 50 px within one move event. For example, lastX 100
                    // to currentX 160 gives increX -60 and closes the activity, while 100 to 130
                    // gives -30 and does not, however many such steps add up.
                    finish();
                }
                break;
            default:
                break;
        }
        // The event is always passed to the superclass, so the return value comes from Activity's
        // default handling, even after finish().
        return super.onTouchEvent(event);
    }

    // 处理按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback_back:
                finish();
                break;
            case R.id.btn_commit:
                // Checks run in order: empty content, then empty contact, then format. Each click
                // therefore shows exactly one toast, and checkContact never receives an empty
                // string.
                String content = editContent.getText().toString();
                String contact = editContact.getText().toString();
                if (content.isEmpty()) { // 反馈内容为空
                    Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                } else { // 反馈内容不为空
                    if (contact.isEmpty()) { // 邮箱未填写
                        Toast.makeText(this, "请输入邮箱或手机号码", Toast.LENGTH_SHORT).show();
                    } else { // 邮箱填写
                        // 检查邮箱是否规范
                        if (checkContact(contact)) {
                            Toast.makeText(this, "反馈意见提交成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "请输入正确的邮箱或手机号码", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
        }
    }

    // 检查输入的邮箱或手机号码格式是否正确
    private boolean checkContact(String contact) {
        // true 表示为 手机号码，false 表示为 邮箱
        boolean isPhone = true;
        // Classifies the input in one pass: any letter, '.', '@' or '_' marks it as an email
        // candidate, digits leave the class unchanged, and any other character such as a space,
        // '+' or '-' returns false at once.
        Log.d("checkContact", "contact = " + contact);
        // 遍历输入的邮箱或手机号码中的每个字符
        for (int index = 0; index < contact.length(); index++) {
            Log.d("checkContact", "isPhone = " + isPhone);
            // The char is widened to its code value, so the ranges below are ASCII: 65–90 are A–Z,
            // 97–122 are a–z, 48–57 are digits, and 46, 64 and 95 are '.', '@' and '_'.
            int charAscii = contact.charAt(index);
            Log.d("FeedbackActivity", "charAscii = " + charAscii);
            if (charAscii >= 65 && charAscii <= 90) {
                isPhone = false;
                Log.d("checkContact", "大写字母");
            } else if (charAscii >= 97 && charAscii <= 122) {
                isPhone = false;
                Log.d("checkContact", "小写字母");
            } else if (charAscii >= 48 && charAscii <= 57) {
                // 数字不改变类型
            } else if (charAscii == 46 || charAscii == 64 || charAscii == 95) {
                isPhone = false;
                Log.d("checkContact", "特殊符号");
            } else {
                // 输入字符存在错误
                return false;
            }
        }
        Log.d("checkContact", "isPhone = " + isPhone);
        Log.d("checkContact", "contact.length() = " + contact.length());
        // 输入字符没有错误
        if (isPhone) {
            // A digit-only string passes only at exactly 11 characters, e.g. "12345678901" is
            // accepted and "1234567890" is rejected.
            if (contact.length() == 11) {
                return true;
            } else {
                return false;
            }
        } else {
            if (contact.contains("@") && (contact.contains(".com") || contact.contains(".cn") || contact.contains("yeah.net"))) {
                return true;
            } else {
                return false;
            }
        }
    }

}
