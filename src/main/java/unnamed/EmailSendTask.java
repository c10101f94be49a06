/*
 * Builds and sends one plain-text mail on AsyncTask's background thread, taking server, port,
 * sender, recipient, subject and body from the request. It then shows a toast on the main thread
 * saying whether the mail went.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Sends one SendCodeRequest over SMTP off the main thread, then tells sent or failed. */
public class EmailSendTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final SendCodeRequest request;

    public EmailSendTask(Context context, SendCodeRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", request.host);
        // The port goes in as a String because Properties.getProperty, which JavaMail reads its
        // settings with, ignores non-String values.
        properties.put("mail.smtp.port", String.valueOf(request.port));
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(properties));
            message.setFrom(new InternetAddress(request.sender));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(request.address));
            message.setSubject(request.subject);
            message.setText(request.body);
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        // onPostExecute runs on the main thread, where the Toast has to be shown.
        Toast.makeText(context, sent ? "PIN sent to " + request.address : "Sending failed, try again",
                Toast.LENGTH_SHORT).show();
    }
}
