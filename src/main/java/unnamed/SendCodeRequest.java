package unnamed;

import android.content.Context;

import renvomex.safeapplock.R;

/**
 * The recovery mail: the PIN to the recovery address, over the SMTP server named by the
 * smtp_host, smtp_port and smtp_sender settings.
 */
public class SendCodeRequest {
    final String host;
    final int port;
    final String sender;
    final String address;
    final String subject;
    final String body;

    public SendCodeRequest(Context context, String address, String pin) {
        this.host = context.getString(R.string.smtp_host);
        this.port = Integer.parseInt(context.getString(R.string.smtp_port));
        this.sender = context.getString(R.string.smtp_sender);
        this.address = address;
        this.subject = context.getString(R.string.app_name) + " recovery";
        this.body = "Your PIN is " + pin;
    }
}
