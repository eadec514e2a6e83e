package com.lib.alexey.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * E-mail with files attached, sent through the user's choice of mail app.
 */
public class MailUtil {
    private static final String TAG = "a_MailUtil";

    public static void sendEmailFiles(Activity activity, String subject, StringBuffer body, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Attachments go through the app's FileProvider, since file:// URIs are refused to other apps.
        for (String path : paths) uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", new File(path)));
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (uris.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Log.i(TAG, "sendEmailFiles subject= " + subject + "  files= " + uris);
        activity.startActivity(Intent.createChooser(intent, subject));
    }
}
