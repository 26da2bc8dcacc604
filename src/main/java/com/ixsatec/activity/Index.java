/*
 * Home screen activity for line-art drafts. Each draft is a numbered directory under
 * getFilesRoot() + "//valrivel/", and loadDrafts seeds five sample drafts when that directory is
 * empty and a preference flag is unset. Picking a gallery image (request 2) hands the image to
 * BitmapSaveTarget. A result with request code 70 carries a UCrop output, which is decoded into
 * the static Valrivel.originalBitmap. createNewDraft then saves that bitmap into a new numbered
 * directory, reloads the list and opens the Valrivel editor. onCreate must size the screen and
 * call layoutViews before loadDrafts, because loadDrafts uses the views that layoutViews finds.
 */
package com.ixsatec.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixsatec.App;
import com.ixsatec.R;
import com.ixsatec.fragment.LocalFragment;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import com.bumptech.glide.Glide;
import app.valrivel.ui.IndexActionClickListener;
import app.valrivel.ui.IndexNoopClickListener;
import app.valrivel.ui.IndexFlushClickListener;
import app.valrivel.ui.BitmapSaveTarget;
import app.valrivel.ui.DeleteConfirmListener;
import app.valrivel.ui.DeleteCancelListener;
import app.valrivel.ui.MessageHandler;
import app.valrivel.ui.PaperSelectListener;
import app.valrivel.ui.PaperDeleteListener;
import app.valrivel.ui.UpdateCancelListener;
import app.valrivel.ui.UpdateConfirmListener;
import app.valrivel.ui.RefreshListener;
import app.galdarex.LocalItemAdapter;
import com.zyao89.view.zloading.ZLoadingDialog;
import util.SignatureUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Most state is held in public fields, and each listener and the handler is constructed with a
 * reference to this activity.
 */
@SuppressLint("ResourceType")
public class Index extends BaseActivity {

    /**
     * onCreate compares these with the installed package's versionCode and versionName, then
     * overwrites them with the installed values. For example, if versionCode 2 is installed, the
     * first check warns because 2 differs from 1. Any later onCreate in the same process then
     * compares 2 with 2 and does not warn.
     */
    public static int expectedVersionCode=1;
    public static String expectedVersionName="1.0.0";
    public static int buildNumber=21;

    /**
     * While this is true, onCreate never calls showUpdateDialog, even when updateMessage is
     * non-empty.
     */
    public static boolean updateDialogDisabled=true;

    public static boolean needsReload=true;
    /**
     * onCreate shows the announcement alert only when the flag is set and the text is non-empty.
     */
    public static boolean hasAnnouncement = false;
    public static String announcement = "";
    public static String updateMessage = "";
    /**
     * onCreate resets this to 101. createNewDraft replaces it with the number of the directory it
     * creates, and that number becomes part of the save path.
     */
    public static int currentDraftId = 1;
    /**
     * Points to the most recently created Index, because onCreate assigns it each time.
     */
    public static Index instance = null;
    public int screenWidth;
    public int screenHeight;
    public LocalFragment localFragment;
    /**
     * Volatile because TickThread reads it on its own thread. onDestroy clears it to end that
     * thread's loop.
     */
    public volatile boolean running = true;

    /**
     * A single dialog reference is kept so that openValrivelEditor, onPause and onResume can
     * cancel whichever dialog is showing.
     */
    public ZLoadingDialog loadingDialog=null;

    /**
     * loadDrafts, plus and xiangce act only while this holds -5, and the shown code never changes
     * it.
     */
    public int mode = -5;

    /**
     * The first back press sets exitPending and records the time. exitPending is never cleared, so
     * later presses are judged only by the 3-second window.
     */
    public boolean exitPending = false;
    public long lastBackPressTime = 0;

    /**
     * onResume checks this: at 1 it shows the rating thank-you and resets it to 0.
     */
    public int ratePromptState = 0;
    public int hasDrafts = 0;
    /**
     * pageCount comes from the draft count at eight per page. currentPage is clamped down to
     * pageCount, so it becomes 0 when there are no drafts.
     */
    public int pageCount = 0;
    public int currentPage = 1;

    /**
     * Only forwards to the superclass, so the permission results requested in onCreate with code 1
     * are not acted on here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * set and plus share this timestamp, so a tap on either is ignored within one second of an
     * accepted tap on the other.
     */
    public long lastClickTime= 0;
    /**
     * loadDrafts posts message code 27 here when at least one page of drafts exists.
     */
    public Handler handler = new MessageHandler(this);

    public FrameLayout localPaperContainer;
    public ImageButton blankButton;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Both listeners are handed to every new LocalFragment in showLocalFragment.
     */
    public LocalItemAdapter.OnItemActionListener paperSelectListener = new PaperSelectListener(this);

    public LocalItemAdapter.OnItemActionListener paperDeleteListener = new PaperDeleteListener(this);

    /**
     * Order of choice: the app-specific external "css" directory, then the internal files
     * directory, then "/". Callers append "//valrivel/", and java.io.File collapses the doubled
     * separator.
     */
    public static String getFilesRoot() {
        String sdPath;
        // The external directory is tried only when storage reports MEDIA_MOUNTED.
        // getExternalFilesDir may still return null, which falls through to the internal files
        // directory.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File f = App.getInstance().getExternalFilesDir("css");
            if (f != null)
                sdPath = f.toString();
            else {
                f = App.getInstance().getFilesDir();
                if (f != null)
                    sdPath = f.toString();
                else
                    sdPath = "/";
            }
        } else {
            File f = App.getInstance().getFilesDir();
            if (f != null)
                sdPath =f.toString();
            else
                sdPath ="/";
        }
        return sdPath;
    }

    /**
     * Returns the public external storage root when it is mounted, otherwise the internal files
     * directory. The external path has no trailing separator, while the internal fallback gets
     * one.
     */
    public static String getStorageRoot() {
        String sdPath;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File f = Environment.getExternalStorageDirectory();
            if (f != null)
                sdPath = f.toString();
            else {

                f = App.getInstance().getFilesDir();
                if (f != null)
                    sdPath = f.toString()+"/";
                else
                    sdPath ="/";
            }
        } else {
            File f = App.getInstance().getFilesDir();

            if (f != null)
                sdPath =f.toString()+"/";
            else
                sdPath ="/" ;
        }
        return sdPath;
    }


    /**
     * Asks whether to delete one drafting record. The draft id goes only to the confirm listener,
     * so cancelling has no id to act on.
     */
    public void confirmDelete(final int id){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("是否删除此勾线记录？").setIcon(R.drawable.logosmall);
        dialog.setPositiveButton("删除", new DeleteConfirmListener(this, id));//为提示框的确定按钮添加事件监听器
        dialog.setNegativeButton("取消", new DeleteCancelListener(this));
        dialog.show();
    }

    /**
     * A fresh LocalFragment is created on every call, after removing any attached one. That way
     * the new arguments are set before the fragment is added, and add always runs because a new
     * instance is never already added. Any exception is swallowed; the container's visibility
     * change sits inside the try, so it is skipped on failure.
     */
    public void showLocalFragment(Bundle args) {
        refreshLayout.setEnabled(true);
        try {
            if (localFragment == null) {
                localFragment = new LocalFragment();
            } else {
                if (localFragment.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    transaction.remove(localFragment);
                    transaction.commit();
                }
                localFragment = new LocalFragment();
            }
            localFragment.setListener(paperSelectListener);
            localFragment.setSecondListener(paperDeleteListener);
            localFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            if (!localFragment.isAdded()) {
                transaction.add(R.id.local_paper, localFragment);
            }
            transaction.show(localFragment);
            transaction.commit();
            localPaperContainer.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
        }
    }
    /**
     * Offers two buttons for a newer version, each handled by its own listener built with this
     * activity.
     */
    public void showUpdateDialog(String s){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本").setIcon(R.drawable.logosmall)
                .setMessage(s)
                .setPositiveButton("等一等", new UpdateConfirmListener(this))
                .setNegativeButton("知道啦", new UpdateCancelListener(this))
                .show();
    }

    /**
     * Loops roughly every 25 ms until running is false. The counter wraps from 100000 back to 1,
     * so it cannot overflow. onCreate starts a new instance each time the activity is created.
     */
    class TickThread extends Thread {
        @Override
        public void run() {
            int d=0;
            while (running) {

                d++;
                if (d>=100000)
                    d=1;
                long curTime = System.currentTimeMillis();
                App.getInstance().sleepMillis(25);
            }
        }
    }

    public void blank(View view) {
    }



    /**
     * The new draft number is one more than the largest numeric directory name. Names that fail to
     * parse are skipped by the catch. For example, entries "1", "2", "5" and "tmp" give a maximum
     * of 5 and a new id of 6. If 6 already exists, the while loop moves on to 7. With no numeric
     * entries the first id is 2, because max_index starts at 1.
     */
    public void createNewDraft(){
        File dir = new File(getFilesRoot() + "//valrivel/");
        int max_index=1;
        if(dir.exists()) {
            String[] files = dir.list();
            for (int i = 0; i < files.length; i++) {
                try {
                    int t = Integer.parseInt(files[i]);
                    if (max_index < t)
                        max_index = t;
                } catch (Throwable r) { }
            }
        }
        max_index++;
        File f ;
        f = new File(getFilesRoot() + "//valrivel/"+ max_index);
        while (f.exists()) {
            max_index++;
            f = new File(getFilesRoot() + "//valrivel/"+ max_index);
        }
        currentDraftId = max_index;
        // The bitmap must already be decoded into Valrivel.originalBitmap, as onActivityResult
        // does before calling here. A failed save is only printed, and the list reload and editor
        // launch still happen.
        Valrivel.hasPendingWork = true;
        try {
            App.getInstance().saveBitmapPng(Valrivel.originalBitmap, "//valrivel/" + currentDraftId + "/", "data");
        }catch(Exception e){
            e.printStackTrace();
        }
        loadDrafts();
        openValrivelEditor();

    }
    /**
     * Lists the draft directory in LocalFragment, passing its path under "dir" and the value 2
     * under "kind".
     */
    public void openDraftList(){
        Bundle args = new Bundle();
        args.putString("dir", getFilesRoot() + "//valrivel/");
        args.putInt("kind", 2);
        showLocalFragment(args);
    }
    /**
     * Hides rather than removes the fragment. showLocalFragment later removes it when a new one
     * replaces it.
     */
    public void hideLocalFragment() {
        try {
            if (localFragment != null) {
                if (localFragment.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    transaction.hide(localFragment);
                    transaction.commit();
                }
            }
        } catch (Throwable e) {
        }
        localPaperContainer.setVisibility(View.GONE);
    }

    /**
     * Resets the list area, then counts drafts and either asks the handler to show them or shows
     * the blank-draft image. The fragment is hidden and pull-to-refresh disabled first, because
     * showLocalFragment is what turns them back on.
     */
    public void loadDrafts() {

        hideLocalFragment();

        refreshLayout.setEnabled(false);
        blankButton.setVisibility(View.GONE);
        blankButton.setImageBitmap(null);
        if (mode == -5) {
            pageCount = 0;
            File f = new File(getFilesRoot() + "//valrivel/");
            File[] files  = null;
            int tmpCount = 0;
            // A missing directory leaves tmpCount at 0, the same as an empty one, so both cases
            // reach the seeding branch.
            if (f.exists()) {
                files = f.listFiles();
                tmpCount = files.length;
            }
            if (tmpCount==0){
                try {
                    // Seeding runs only while the "default_gouxian" preference is false. Drafts 1
                    // to 4 each get one bundled image as "data". Draft 5 gets "data", "data2",
                    // "c.txt" and two nested subdirectories.
                    if (!App.getInstance().preferences.getBoolean(this, "default_gouxian")){
                        f.mkdirs();
                        try {
                            //拷贝默认的Assets下的image
                            InputStream myInput = getResources().getAssets().open("gouxian3.jpg");
                            // Set the output stream
                            String outFileName = getFilesRoot() + "//valrivel/1";
                            File f2 = new File(outFileName) ;
                            if (!f2.exists()) {
                                f2.mkdirs();
                            }
                            // Assets are copied in 512-byte chunks until read returns a
                            // non-positive count.
                            FileOutputStream myOutput = new FileOutputStream(outFileName + "/" + "data");
                            // Transfer byte to inputfile to outputfile
                            byte[] buffer = new byte[512];
                            int length;
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }
                            // Close and clear the streams
                            myOutput.flush();
                            myOutput.close();
                            myInput.close();

                            myInput = getResources().getAssets().open("gouxian2.jpg");
                            // Set the output stream
                            outFileName = getFilesRoot() + "//valrivel/2";
                            f2 = new File(outFileName) ;
                            if (!f2.exists()) {
                                f2.mkdirs();
                            }
                            myOutput = new FileOutputStream(outFileName + "/" + "data");
                            // Transfer byte to inputfile to outputfile
                            buffer = new byte[512];
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }
                            // Close and clear the streams
                            myOutput.flush();
                            myOutput.close();
                            myInput.close();

                            myInput = getResources().getAssets().open("gouxian1.jpg");
                            // Set the output stream
                            outFileName = getFilesRoot() + "//valrivel/3";
                            f2 = new File(outFileName) ;
                            if (!f2.exists()) {
                                f2.mkdirs();
                            }
                            myOutput = new FileOutputStream(outFileName + "/" + "data");
                            // Transfer byte to inputfile to outputfile
                            buffer = new byte[512];
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }
                            // Close and clear the streams
                            myOutput.flush();
                            myOutput.close();
                            myInput.close();

                            myInput = getResources().getAssets().open("gouxian4.jpg");
                            // Set the output stream
                            outFileName = getFilesRoot() + "//valrivel/4";
                            f2 = new File(outFileName) ;
                            if (!f2.exists()) {
                                f2.mkdirs();
                            }
                            myOutput = new FileOutputStream(outFileName + "/" + "data");
                            // Transfer byte to inputfile to outputfile
                            buffer = new byte[512];
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }
                            // Close and clear the streams
                            myOutput.flush();
                            myOutput.close();
                            myInput.close();
                            myInput = getResources().getAssets().open("shilidata.jpg");
                            // Set the output stream
                            outFileName = getFilesRoot() + "//valrivel/5";
                            f2 = new File(outFileName) ;
                            if (!f2.exists()) {
                                f2.mkdirs();
                            }
                            myOutput = new FileOutputStream(outFileName + "/" + "data");
                            // Transfer byte to inputfile to outputfile
                            buffer = new byte[512];
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }
                            // Close and clear the streams
                            myOutput.flush();
                            myOutput.close();
                            myInput.close();
                            myInput = getResources().getAssets().open("lunkuodata.png");
                            // Set the output stream
                            outFileName = getFilesRoot() + "//valrivel/5";
                            f2 = new File(outFileName) ;
                            if (!f2.exists()) {
                                f2.mkdirs();
                            }
                            myOutput = new FileOutputStream(outFileName + "/" + "data2");
                            // Transfer byte to inputfile to outputfile
                            buffer = new byte[512];
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }
                            // Close and clear the streams
                            myOutput.flush();
                            myOutput.close();
                            myInput.close();
                            myInput = getResources().getAssets().open("record.txt");
                            // Set the output stream
                            outFileName = getFilesRoot() + "//valrivel/5";
                            f2 = new File(outFileName) ;
                            if (!f2.exists()) {
                                f2.mkdirs();
                            }

                            // mkdirs creates the whole nested path, so these directories exist
                            // even though no file is written into them.
                            f2 = new File(getFilesRoot() + "//valrivel/5/" +"action/4028") ;
                            f2.mkdirs();
                            f2 = new File(getFilesRoot() + "//valrivel/5/" +"usetime/21212121") ;
                            f2.mkdirs();
                            myOutput = new FileOutputStream(outFileName + "/" + "c.txt");
                            // Transfer byte to inputfile to outputfile
                            buffer = new byte[512];
                            while ((length = myInput.read(buffer)) > 0) {
                                myOutput.write(buffer, 0, length);
                            }
                            // Close and clear the streams
                            myOutput.flush();
                            myOutput.close();
                            myInput.close();
                            // The flag is set only after every copy succeeds. An IOException
                            // partway skips it, so the next load that finds no drafts tries the
                            // seeding again. The hint toast below is shown either way.
                            App.getInstance().preferences.putBoolean(this, "default_gouxian", true);
                        } catch (IOException e) {}
                        App.getInstance().showToast(this, "点击右上角+号可新建草稿~~");

                    }
                } catch (Throwable e){ }
            }

            // eight drafts per page
            pageCount = (int) Math.ceil(App.getInstance().countFiles(f) / 8.0d);
            // For example, 17 entries give ceil(17 / 8.0) = 3 pages, and a currentPage of 5 is
            // clamped to 3.
            if (currentPage > pageCount) {
                currentPage = pageCount;
            }
            if (pageCount > 0) {
                hasDrafts = 1;
                Message message = new Message();
                message.what = 27;
                handler.sendMessage(message);
            } else {
                blankButton.setImageResource(R.drawable.blankdraft);
                blankButton.setVisibility(View.VISIBLE);
                App.getInstance().showToast(this, "尚无勾线草稿");
            }
        }
    }


    /**
     * Shows the fixed privacy policy text in an alert titled "隐私政策". It is also reachable from the
     * first-launch permission dialog's second button.
     */
    public void showPrivacyPolicy(){

        String msg ="\u3010示例软件工作室\u3011漫芽糖勾线app隐私政策声明:本应用非常重视用户隐私政策并严格遵守相关的法律规定。请您仔细阅读《隐私政策》后再继续使用。如果您继续使用我们的服务，表示您已经充分阅读和理解我们协议的全部内容。\n" +
                "本app尊重并保护所有使用服务用户的个人隐私权。为了给您提供更准确、更优质的服务，本应用会按照本隐私权政策的规定使用和披露您的个人信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本应用不会将这些信息对外披露或向第三方提供。本应用会不时更新本隐私权政策。您在同意本应用服务使用协议之时，即视为您已经同意本隐私权政策全部内容。\n" +
                "1.适用范围\n" +
                "(a)在您注册本应用app帐号时，您根据app要求提供的个人注册信息；\n" +
                "(b)在您使用本应用网络服务，或访问本应用平台网页时，本应用自动接收并记录的您的浏览器和计算机上的信息，包括但不限于您的IP地址、浏览器的类型、使用的语言、访问日期和时间、软硬件特征信息及您需求的网页记录等数据；\n" +
                "(c)本应用通过合法途径从商业伙伴处取得的用户个人数据。\n" +
                "(d)本应用严禁用户发布不良信息，如裸露、色情和亵渎内容，发布的内容我们会进行审核，一经发现不良信息，会禁用该用户的所有权限，予以封号处理。\n" +
                "2.信息使用\n" +
                "(a)本应用不会向任何无关第三方提供、出售、出租、分享或交易您的个人登录信息。如果我们存储发生维修或升级，我们会事先发出推送消息来通知您，请您提前允许本应用消息通知。\n" +
                "(b)本应用亦不允许任何第三方以任何手段收集、编辑、出售或者无偿传播您的个人信息。任何本应用平台用户如从事上述活动，一经发现，本应用有权立即终止与该用户的服务协议。\n" +
                "(c)为服务用户的目的，本应用可能通过使用您的个人信息，向您提供您感兴趣的信息，包括但不限于向您发出产品和服务信息，或者与本应用合作伙伴共享信息以便他们向您发送有关其产品和服务的信息（后者需要您的事先同意）。\n" +
                "3.信息披露\n" +
                "在如下情况下，本应用将依据您的个人意愿或法律的规定全部或部分的披露您的个人信息：\n" +
                "(a)未经您事先同意，我们不会向第三方披露；\n" +
                "(b)为提供您所要求的产品和服务，而必须和第三方分享您的个人信息；\n" +
                "(c)根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n" +
                "(d)如您出现违反中国有关法律、法规或者本应用服务协议或相关规则的情况，需要向第三方披露；\n" +
                "(e)如您是适格的知识产权投诉人并已提起投诉，应被投诉人要求，向被投诉人披露，以便双方处理可能的权利纠纷；\n" +
                "4.信息存储和交换\n" +
                "本应用收集的有关您的信息和资料将保存在本应用及（或）其关联公司的服务器上，这些信息和资料可能传送至您所在国家、地区或本应用收集信息和资料所在地的境外并在境外被访问、存储和展示。\n" +
                "感谢您花时间了解我们的隐私政策！我们将尽全力保护您的个人信息和合法权益，再次感谢您的信任！\n";

        App.getInstance().showAlert(this, "隐私政策", msg);


    }



    public void openValrivelEditor(){

        // The old dialog is cancelled and is then passed back in to createLoadingDialog.
        if (loadingDialog!=null)
            loadingDialog.cancel();
        loadingDialog = App.getInstance().createLoadingDialog(this,loadingDialog,"正在加载~~<（￣▽￣）>");

        // Request code 4 has no branch in onActivityResult, so the editor's result is ignored.
        // onPause cancels the loading dialog once this activity is covered.
        Intent intent1 = new Intent(this, Valrivel.class);
        startActivityForResult(intent1,4);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

    }

    /**
     * Sizes are computed from screenWidth and screenHeight, so onCreate must set those first. All
     * three views are sized from the screen rather than from the layout file.
     */
    public void layoutViews() {

        localPaperContainer = findViewById(R.id.local_paper);

        localPaperContainer.setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.swiperefreshlayout3);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        refreshLayout.setEnabled(false);
        ViewGroup.LayoutParams lyp = refreshLayout.getLayoutParams();

        ViewGroup.LayoutParams layoutParams = refreshLayout
                .getLayoutParams();
        layoutParams.width = screenWidth;
        // For example, a screen height of 1920 with a dpToPx result of 120 gives the refresh
        // layout a height of 1800.
        layoutParams.height = screenHeight-App.getInstance().dpToPx(null,40.0f);
        refreshLayout.setLayoutParams(layoutParams);

        layoutParams = localPaperContainer
                .getLayoutParams();
        layoutParams.width = screenWidth;
        // lyp is the same LayoutParams object the lines above modified. The container therefore
        // takes the refresh layout's reduced height, not its original one.
        layoutParams.height = lyp.height;
        localPaperContainer.setLayoutParams(layoutParams);


        blankButton = findViewById(R.id.blank);
        layoutParams = blankButton.getLayoutParams();
        // For example, a width of 1080 gives a button 720 wide and 720 / 1.171875 = 614.4,
        // truncated to 614 high.
        layoutParams.width = screenWidth * 2 / 3;
        layoutParams.height = (int) (layoutParams.width/1.171875f);
        blankButton.setLayoutParams(layoutParams);
        blankButton.setMaxWidth( layoutParams.width);
        blankButton.setMaxHeight( layoutParams.height);
        blankButton.setVisibility(View.GONE);




    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 2 is the gallery pick from xiangce. The chosen image is loaded as a bitmap by
        // Glide and handed with its Uri to BitmapSaveTarget.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                Uri uri = intent.getData();

                Glide.with(this).asBitmap().load(uri).into(new BitmapSaveTarget(this, uri));
            }
        } else if (requestCode == 70) {
            if (resultCode == RESULT_OK) {
                Uri uri = UCrop.getOutput(intent);
                String infoStr = "";
                // decodeUri is given a 3200 × 3200 limit. Results above 4,000,000 pixels are
                // passed to scaleToArea with 2000 × 2000. The size note is then picked from the
                // final pixel count. For example, 1500 × 1000 = 1,500,000 gets the large note, and
                // 500 × 600 = 300,000 gets the small one.
                Valrivel.originalBitmap = App.getInstance().decodeUri(uri, 3200, 3200);
                if (Valrivel.originalBitmap.getHeight() * (Valrivel.originalBitmap.getWidth()) > 4000000)
                    Valrivel.originalBitmap = App.getInstance().scaleToArea(Valrivel.originalBitmap, 2000, 2000);
                if (Valrivel.originalBitmap.getHeight() * (Valrivel.originalBitmap.getWidth()) > 1000000)
                    infoStr = "(大尺寸）\r\nPS：最大支持尺寸为400万像素";
                else if (Valrivel.originalBitmap.getHeight() * (Valrivel.originalBitmap.getWidth()) < 360000)
                    infoStr = "(小尺寸）\r\nPS：小尺寸可能不太清晰，建议选取尺寸更大的原图哦";

                // createNewDraft saves Valrivel.originalBitmap, so the bitmap must be decoded and
                // scaled before this call. The toast after it reads the same bitmap for its
                // dimensions.
                createNewDraft();
                App.getInstance().showLongToast(this,"所选图片尺寸:" + Valrivel.originalBitmap.getWidth() + "×" +
                        Valrivel.originalBitmap.getHeight() + "像素" +
                        infoStr, 3000);
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // A failed crop shows the error from UCrop and creates no draft.
                Throwable error = UCrop.getError(intent);
                App.getInstance().showCropError(error, this);
            }
        }
    }

    /**
     * The absolute difference also rejects taps if the clock moves backwards. For example, with an
     * accepted tap at 5000 ms, a tap at 5600 ms is ignored. Request code 5 has no branch in
     * onActivityResult.
     */
    public void set(View view) {
        if(Math.abs(System.currentTimeMillis() - lastClickTime) < 1000)
            return;
        lastClickTime=System.currentTimeMillis();
        startActivityForResult(new Intent(this, Set.class), 5);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

    }
    public void plus(View view) {
        if(Math.abs(System.currentTimeMillis() - lastClickTime) < 1000)
            return;
        lastClickTime=System.currentTimeMillis();

        // Opens the gallery picker only when mode is -5. The debounce above applies even when
        // nothing opens.
        if (mode == -5) {
            xiangce(null);
        }
    }

    /**
     * The picker result returns under request code 2, which onActivityResult handles.
     */
    public void xiangce(View view) {
        if (mode == -5) {
            Intent intent = new Intent(
                    Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 2);
            App.getInstance().showToast(this,"从相册中选择勾线底图");
        }

    }


    /**
     * The order matters here. Screen size is read before layoutViews, and layoutViews runs before
     * loadDrafts. The storage, permission and version checks each swallow their own exceptions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().getDecorView().setBackground(null);
        setContentView(R.layout.activity_index);

        try {
            // Copies the back button's size from the Entry instance into App's base dimensions.
            // Any failure, such as a missing Entry, is ignored.
            if (Entry.getInstance().backButton != null) {
                App.getInstance().baseHeight = Entry.getInstance().backButton.getHeight();
                App.getInstance().baseWidth = Entry.getInstance().backButton.getWidth();
            }
        }catch (Throwable e){}

        if (App.getInstance().screenHeight == 1917)
            App.getInstance().updateScreenSize(this);
        screenWidth = App.getInstance().screenWidth;
        screenHeight = App.getInstance().screenHeight;
        // Widths below 720 pixels mark the app as small-screen.
        if (screenWidth<720)
            App.getInstance().smallScreen = true;
        else
            App.getInstance().smallScreen = false;


        App.getInstance().addActivity(this);
        App.restartIfNeeded();

        instance = this;
        Index.currentDraftId = 101;

        layoutViews();

        running = true;
        new TickThread().start();


        // Free space is converted to whole megabytes, and below 100 a warning dialog appears. For
        // example, 95,000,000 free bytes divided by 1,048,576 gives 90 MB, which triggers it.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        try {
            if (sdCardExist) {
                //得到外部存储设备的目录( SD卡的根目录 )
                long availableSpare = Environment.getExternalStorageDirectory().getFreeSpace() / (1024 * 1024);
                if (availableSpare < 100)
                    App.getInstance().showDialog(this, "您的存储卡可用空间仅剩" + availableSpare + "MB,为避免空间不足导致使用过程中闪退，请及时清理空间~");
            } else {
                //得到整个内存的空间
                long availableSpare = Environment.getDataDirectory().getFreeSpace() / (1024 * 1024);
                if (availableSpare < 100)
                    App.getInstance().showDialog(this, "您的手机存储可用空间仅剩" + availableSpare + "MB,为避免空间不足导致使用过程中闪退，请及时清理空间~");
            }
        } catch (Throwable d) {
        }

        // The "flag/new" directory marks that the app has run before. It is created on the first
        // run, so later runs find it and clear firstLaunch.
        File f_1 = new File(Index.getFilesRoot() + "/flag/" + "new");
        if (!f_1.exists()) {
            f_1.mkdirs();
            App.getInstance().firstLaunch = true;
        } else
            App.getInstance().firstLaunch = false;
        try {
            String[] permissions;
            // Both branches build the same three permissions, so the rationale check does not
            // change what is requested.
            if ((!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                };     //the permissions you need.
            } else {
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                };     //the permissions you need.
            }
            ActivityCompat.requestPermissions(this, permissions, 1);

            // Only on the first launch, an explanation dialog appears alongside the system
            // permission prompt. Its second button leads to the privacy policy.
            if (App.getInstance().firstLaunch)
                new AlertDialog.Builder(this).setTitle("权限请求").setIcon(R.drawable.logosmall)
                        .setMessage("您好，获取相关权限是为了让图片保存等基本功能正常运行，还请您开启哦~")
                        .setPositiveButton("ok", new IndexNoopClickListener(this))
                        .setNegativeButton("隐私政策", new IndexActionClickListener(this))
                        .show();
        }catch (Throwable d){

        }



        loadDrafts();



        if (hasAnnouncement && announcement.length() > 0) {
            App.getInstance().showAlert(this, "最新公告", announcement);
        }
        if (!updateDialogDisabled && updateMessage.length() > 0) {
            showUpdateDialog(updateMessage);
        }

        try{
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            String pn =this.getPackageName();
            SignatureUtil.getSignature(getApplicationContext(),getPackageName(),"SHA1");
            int labelRes = getPackageManager().getPackageInfo(this.getPackageName(), 0).applicationInfo.labelRes;
            String appName=getResources().getString(labelRes);


            // warn when the package name or version differs from the expected build
            if (!pn.equals("com.ixsatec") ||
                    (expectedVersionCode!=versionCode) ||
                    !expectedVersionName.equals(versionName)) {
                // Shown when the package name, version code or version name differs from the
                // expected values. It also logs the "daoban" event to the analytics service.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("盗版提醒").setIcon(R.drawable.logosmall);
                dialog.setMessage("您所使用的版本疑似是被非法修改过的盗版，请前往应用市场下载正版app");
                dialog.setPositiveButton("马上下载", new IndexFlushClickListener(this));
                dialog.show();
                MobclickAgent.onEvent(this,"daoban");
            }

            // Replacing the expected values means a later check in the same process compares the
            // installed version with itself.
            expectedVersionCode = versionCode;
            expectedVersionName = versionName;

        }catch (Throwable e){

        }


    }


    @Override
    public void onDestroy() {
        // Clearing running lets TickThread finish its current 25 ms sleep and exit, before the
        // activity unregisters from App.
        running = false;
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Exit needs two back presses within 3000 ms. For example, presses at 0 ms and 2000 ms
        // finish the activity. A press at 4000 ms after one at 0 ms only shows the toast again and
        // restarts the window.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (!exitPending) {
                App.getInstance().showToast(this, "再按一次退出喵~");
                lastBackPressTime = System.currentTimeMillis();
                exitPending = true;
                return true;
            }

            if (System.currentTimeMillis() - lastBackPressTime > 3000) {
                App.getInstance().showToast(this, "再按一次退出喵~");
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // App.pendingCount is decremented here only while positive, so it never drops below zero.
        // It pairs with the increment at the end of onResume.
        if (App.pendingCount>0)
            App.pendingCount--;
        if (loadingDialog!=null)
            loadingDialog.cancel();
    }

    @Override
    public void onResume() {
        // restartIfNeeded is called before super.onResume, as in onCreate where it follows
        // addActivity.
        App.restartIfNeeded();
        super.onResume();


        App.getInstance().setScreenBrightness(this);

        MobclickAgent.onResume(this);

        if (loadingDialog!=null)
            loadingDialog.cancel();

        // Both branches show the same thanks. Only the first time, when App.rated is false, is the
        // rated state set and saved to the "rate" preference.
        if (ratePromptState==1) {
            ratePromptState = 0;
            if (App.rated==false) {
                App.getInstance().showAlert(this,"评分成功","非常感谢您的五星好评！");
                App.rated = true;
                App.getInstance().preferences.putBoolean(this, "rate", App.rated);
            }else{

                App.getInstance().showAlert(this,"评分成功","非常感谢您的五星好评！");
            }
        }
        App.pendingCount++;
    }
}
