/*
 * Robolectric tests of the photo flows: taking a camera picture, picking one from the gallery, and
 * the Checkphoto picker. Each flow ends in the clip screen, which writes a square babyhead.jpg and
 * reports its path to Unity. setUp builds a fresh UnityPlayerActivity; tests drive it with
 * sendPhotograph or sendUsePhotoAlbum and feed results back with receiveResult. Unity's answers
 * are read from the last entry of UnityPlayer.messages, and every picture is generated in memory
 * as a 300×200 JPEG.
 */
package com.dorronex.xblpy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.dorronex.xbl.activity.Checkphoto;
import com.dorronex.xbl.activity.Clipimage;
import com.dorronex.xbl.util.BaseConst;
import com.dorronex.xblpy.activity.TransScreen;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity upa;

    @Before
    public void setUp() {
        NewProcess.start();
        // The privacy agreement is marked read before initAllSdk and before the activity is built,
        // so startup already sees it as read.
        MyApplication.INSTANCE.setYinSiXieYiRead(true);
        MyApplication.INSTANCE.initAllSdk();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        upa = controller.get();
        // Idling runs what onCreate and onResume posted, so each test starts from a settled main
        // looper.
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.destroy();  // its receivers live in the LocalBroadcast singleton
    }

    private static void writePicture(OutputStream os) throws Exception {
        // The stream is closed here, after compress, so callers need not close it; its length is
        // checked right after the write.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
    }

    private String last() {
        // Throws IndexOutOfBoundsException when Unity has received no message yet, which fails the
        // test.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /** The returned picture goes through TransScreen type 5 and Clipimage to a square babyhead.jpg; returns the picture's path. */
    private String transAndClip() {
        Intent trans = shadowOf(upa).getNextStartedActivity();
        // 5 is the operation type the photo flows must request from TransScreen; the picture's
        // path travels in KEY_DATA.
        assertEquals(5, trans.getIntExtra("KEY_OPRATE_TYPE", 0));
        TransScreen ts = Robolectric.buildActivity(TransScreen.class, trans).setup().get();
        // The clip activity is looked for only after 150 ms of main-looper time have passed on
        // TransScreen.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        clipAndAnswer(shadowOf(ts).getNextStartedActivity());
        return trans.getStringExtra("KEY_DATA");
    }

    private void clipAndAnswer(Intent clipIntent) {
        Clipimage clip = Robolectric.buildActivity(Clipimage.class, clipIntent).setup().get();
        clip.findViewById(R.id.tv_clip_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        // The clipped image always lands under this fixed name in MENU_INFO_DIRECTORY, whichever
        // flow produced it.
        String out = BaseConst.MENU_INFO_DIRECTORY + "babyhead.jpg";
        assertEquals("GameHelper.ResponsePhotograph(" + out + ")", last());
        Bitmap b = BitmapFactory.decodeFile(out);
        // The 300×200 source comes back as 200×200: a square whose side is the shorter edge.
        assertEquals(200, b.getWidth());
        assertEquals(200, b.getHeight());
        assertTrue(clip.isFinishing());
    }

    @Test
    public void cameraGrantedTakesAndClipsPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PackageManager pm = upa.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo cam = new ResolveInfo();
        cam.activityInfo = new ActivityInfo();
        cam.activityInfo.packageName = "camera.app";
        cam.activityInfo.name = "camera.app.Shoot";
        // With the camera feature on and an activity resolving ACTION_IMAGE_CAPTURE, the app has a
        // camera app to hand the shot to.
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cam);

        upa.sendPhotograph();
        shadowOf(getMainLooper()).idle();
        // 1 reports the camera as usable; the denied test below expects -1.
        assertEquals("GameHelper.ResponseCameraStatus(1)", last());
        ShadowActivity.IntentForResult shot = shadowOf(upa).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri uri = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File target = new File(upa.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        // The app creates the empty target file in its pictures directory before the camera is
        // started.
        assertTrue(target.exists());
        // the camera app writes through the FileProvider uri
        writePicture(upa.getContentResolver().openOutputStream(uri));
        assertTrue(target.length() > 0);
        // The result data is null because the camera wrote to EXTRA_OUTPUT; the app must find the
        // picture through the uri it created.
        shadowOf(upa).receiveResult(shot.intent, Activity.RESULT_OK, null);
        transAndClip();
    }

    @Test
    public void cameraDeniedAnswersMinusOneAndGuides() {
        upa.sendPhotograph();
        shadowOf(getMainLooper()).idle();
        // CAMERA is not granted here, so the first answer is already -1, and a prompt strip is
        // shown while the system asks with request code 103.
        assertEquals("GameHelper.ResponseCameraStatus(-1)", last());
        TextView title = upa.findViewById(R.id.tv_prompt_title);
        assertEquals("摄像头权限", title.getText().toString());
        assertTrue(title.isShown());
        assertEquals(103, shadowOf(upa).getLastRequestedPermission().requestCode);

        // The denial is delivered by hand with the same code 103; the app answers -1 again and
        // opens a guide dialog.
        upa.onRequestPermissionsResult(103, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals("GameHelper.ResponseCameraStatus(-1)", last());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("需要相机权限才能拍照，是否前往设置?", ((TextView) guide.findViewById(R.id.tv_prompt_info)).getText().toString());
        guide.findViewById(R.id.tv_right_button).performClick();
        // The guide's right button leads to the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(upa).getNextStartedActivity().getAction());
    }

    /** A picture in the gallery (Robolectric's MediaStore). */
    private Uri galleryImage() throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into the external images table yields a content uri, and writePicture then
        // fills its bytes.
        Uri uri = upa.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        writePicture(upa.getContentResolver().openOutputStream(uri));
        return uri;
    }

    @Test
    public void albumPicksAndClipsPhoto() throws Exception {
        // READ_MEDIA_IMAGES is granted by its string name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Uri uri = galleryImage();

        upa.sendUsePhotoAlbum();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(upa).getNextStartedActivityForResult();
        // The chosen picture's uri comes back as the result's data.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
        shadowOf(upa).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // the gallery's JPEG is copied as a JPEG
        byte[] copy = Files.readAllBytes(Paths.get(transAndClip()));
        // The first two bytes, read big-endian, must be 0xFFD8, the start marker every JPEG file
        // begins with.
        assertEquals(0xFFD8, (copy[0] & 0xFF) << 8 | (copy[1] & 0xFF));
    }

    @Test
    public void checkphotoStartedPlainlyBroadcastsPath() throws Exception {
        Uri uri = galleryImage();
        // Checkphoto is started with no extras and asks for a picture on its own during setup.
        Checkphoto picker = Robolectric.buildActivity(Checkphoto.class).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // The clip intent is taken from upa, not from the picker. The picked path has to reach the
        // running UnityPlayerActivity, which then opens the clip screen.
        clipAndAnswer(shadowOf(upa).getNextStartedActivity());
    }
}
