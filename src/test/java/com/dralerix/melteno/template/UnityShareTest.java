/*
 * Exercises UnityShare on a Robolectric activity. Sharing a three-byte file must start a chooser
 * wrapping an image send intent. That intent's text joins title and link with a newline then a
 * carriage return, and its stream is a content URI for the file. Saving to the album must insert a
 * row into the external images table named after the file, and reading that row back must return
 * the same bytes. A broadcast aimed at UnityShare must then reach the static callback once, with
 * true.
 */
package com.dralerix.melteno.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** S6: share through the system chooser and save to the gallery; the chooser's result reaches the callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnityShareTest {
    @Test
    public void shareAndSaveToGallery() throws Exception {
        AppContext.getInstance().onCreate(new AppConfig(RuntimeEnvironment.getApplication(), false, false, (String) null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The chooser is read from this activity's shadow, so UnityShare has to start it through
        // the activity set here.
        Utils.setActivity(activity);
        File image = new File(activity.getFilesDir(), "shot.jpg");
        // Any bytes will do: only equality with what the album row yields is checked, not image
        // content.
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        UnityShare.shareViaOS("My score", "https://play.example/app", image.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("My score\n\rhttps://play.example/app", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://com.welvotra.android.bpdaily.provider/files/shot.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        UnityShare.shareViaAlbum(image.getPath());
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("shot.jpg", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1); // the store's first row
        try (InputStream in = activity.getContentResolver().openInputStream(saved)) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }

        List<Boolean> results = new ArrayList<>();
        // Collecting into a list, rather than a flag, also catches a second or missing delivery.
        UnityShare.sUnityShareCallback = results::add;
        activity.sendBroadcast(new Intent(activity, UnityShare.class));
        // sendBroadcast only queues the intent, and idling the main looper delivers it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(true), results);
    }
}
