/*
 * Sends a string as the body of an HTTP POST to the comment-commit URL from resources, and returns
 * the server's reply as text. getNetData blocks until the whole response is read, so Android does
 * not allow it on the main thread.
 */
package cn.com.altenor.sydnewsapp.tool;

import android.content.Context;
import android.util.Log;

import cn.com.altenor.sydnewsapp.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetConnectionTool {
    private Context context;

    public NetConnectionTool(Context context) {
        this.context = context;
    }

    public String getNetData(String content) {
        Log.d("NetConnectionTool","getNetData");
        Log.d("NetConnectionTool","content = " + content);

        // Returned as is when any IOException occurs, including a bad URL, a failed connection or
        // an HTTP error status, since getInputStream throws for status 400 and above.
        String code = "-1";
        String urlCommentCommit = context.getResources().getString(R.string.url_comment_commit);



        Log.d("NetConnectionTool","地址 " + urlCommentCommit);

        HttpURLConnection connection = null;
        try {

            URL url = new URL(urlCommentCommit);


            connection = (HttpURLConnection) url.openConnection();

            //        设置是否从服务器接收数据
            connection.setDoInput(true);
            //        设置是否向服务器传输数据
            connection.setDoOutput(true);
            //        设置请求方式
            connection.setRequestMethod("POST");


            // The body is encoded as UTF-8 and sent without a Content-Type header being set.
            OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
//    写入数据
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(content);
            // flush pushes the buffered text into the request before getInputStream sends it and
            // waits for the reply.
            bw.flush();

//        读取服务器返回的数据
            InputStream is = connection.getInputStream();


            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            // Reads 1024-byte chunks until the end of the stream, so a reply of any length is
            // collected whole.
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            // Decoded with the platform default charset, not the UTF-8 used for the request.
            code = new String(bos.toByteArray());
            Log.d("NetConnectionTool", "code = " + code);
            // The status is read after the body and only logged; it does not change the returned
            // string.
            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {
                Log.d("NetConnectionTool", "连接服务器成功 responseCode = " + responseCode);
            }
            else {
                Log.d("NetConnectionTool", "连接服务器失败 responseCode = " + responseCode);
            }

            // The streams are closed here only on success; on any path the finally's disconnect
            // releases the connection.
            bos.close();
            is.close();
            bw.close();
            osw.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return code;
    }

}
