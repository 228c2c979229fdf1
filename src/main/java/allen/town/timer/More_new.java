/*
 * Shows a tab with a list of three actions: telling a friend, sending feedback and rating the app.
 * Each row carries a value key, and the click listener matches the clicked row's key to pick the
 * action. The two message actions open a dialog where the user types text, then hand it to an
 * email chooser; rating opens the app's store page, with a toast when no app can show it. A header
 * button opens the activity's drawer through the static HomeActivity.drawerLayout.
 */
package allen.town.timer;

import allen.town.timer.image.loader.Myapp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import adapter.ItemMoreAdapter;
import app.storage.KeyValue;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import support.DeviceInfo;
import helper.FeedbackHelper;

import java.util.ArrayList;

public class More_new  extends Fragment {
    ImageButton menuButton;
    Typeface typeface;
    ListView moreList;
    ArrayList<KeyValue> menuItems;
    boolean enabledFlag = true;
    boolean pendingFlag = false;
    FeedbackHelper feedbackHelper;
    ItemMoreAdapter adapter;
    /**
     * type 1 sends to the given address with the given subject; any other type sends feedback with
     * the device summary appended. preMsg goes in front of the typed text, so for tell_friend the
     * body is the store link, then the message on the next line.
     */
    public void showMessageDialog(int type,String to,String subject,String preMsg,String dialogTitle){
        final Dialog dialog = new Dialog(
                getContext(),
                R.style.ActivityDialog);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_send_message);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Device details are gathered when the dialog opens and used only in the feedback branch.
        DeviceInfo deviceInfo = new DeviceInfo(getContext());
        final EditText  message =   dialog.findViewById(R.id.message);

        Button ok =   dialog.findViewById(R.id.ok_exit);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text leaves the dialog open and sends nothing.
                if(message.getText().toString().length()>0){
                    String msg = preMsg+message.getText().toString();
                    if(type==1){
                        sendEmail(to,subject,msg,dialogTitle);
                    }else{
                        sendFeedbackEmail(dialogTitle,(msg+"\n"+deviceInfo.getSummary()));
                    }

                    dialog.dismiss();
                }

            }
        });
        // OK starts disabled; the watcher enables it once the text holds a non-space character and
        // disables it again when only spaces or nothing remain.
        ok.setEnabled(false);
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(message.getText().toString().trim().length() > 0){
                    ok.setEnabled(true);
                }else{
                    ok.setEnabled(false);
                }
            }
        });

        Button cancel =   dialog.findViewById(R.id.cancel_exit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Sends plain text to the one app named by packageName, through a chooser titled with toast;
     * startActivity throws ActivityNotFoundException when no activity can take it, which the
     * callers catch.
     */
    public void shareText(String msg, String packageName, String toast) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, msg);
        i.setType("text/plain");
        i.setPackage(packageName);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(i, toast));
    }
    /**
     * Fixed recipient and subject; the body is a greeting followed by msg, which already holds the
     * typed text and device summary.
     */
    public void sendFeedbackEmail(String chooserTitle,String msg){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto: feedback@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,  "Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear ...," +msg);
        startActivity(Intent.createChooser(emailIntent, chooserTitle));
    }
    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps; to may be empty, leaving
     * the recipient for the user to fill.
     */
    public void sendEmail(String to,String subject,String body,String chooserTitle){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto: "+to));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(emailIntent, chooserTitle));
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedbackHelper=new FeedbackHelper();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.more,null);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/BebasNeueBold.ttf");

        menuButton = main.findViewById(R.id.menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The drawer is the static field HomeActivity sets in onCreate, so this assumes
                // that activity has been created.
                HomeActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        moreList = main.findViewById(R.id.more_list);

        // The list is rebuilt on every view creation; the second KeyValue argument is the key the
        // click listener compares.
        menuItems = new ArrayList<>();
        Myapp.getInstance().checkState();
        menuItems.add(new  KeyValue("Tell a friend", "tell_friend"));
        menuItems.add(new  KeyValue("Send feedback", "send_feedback"));
        menuItems.add(new  KeyValue("Rate Us", "agree_private_simple"));

        adapter = new ItemMoreAdapter(getContext(),R.layout.item_more,menuItems);
        moreList.setAdapter(adapter);
        // Each branch compares the clicked row's value to one key, so a row runs only the branch
        // matching its key and a row with any other key does nothing.
        moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The store link is built from this app's package name; when no activity handles
                // the view intent, a short toast is shown instead.
                if(menuItems.get(position).value.equals("agree_private_simple")){
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(getContext(), "Could not launch Play Store!",   Toast.LENGTH_SHORT).show();

                    }
                }
                if(menuItems.get(position).value.equals("yoga")){
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=allen.town.timer")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(getContext(), "Could not launch Play Store!",   Toast.LENGTH_SHORT).show();

                    }
                }
                if(menuItems.get(position).value.equals("facebook")){
                    try {

                        shareText("http://play.google.com/store/apps/details?id="+getContext().getPackageName(),"com.facebook.katana","");
                    } catch (android.content.ActivityNotFoundException anfe) {

                    }
                }
                if(menuItems.get(position).value.equals("twitter")){
                    try {
                        shareText("http://play.google.com/store/apps/details?id="+getContext().getPackageName(),"com.twitter.android",getContext().getResources().getString(R.string.twitter));
                    } catch (android.content.ActivityNotFoundException anfe) {

                    }
                }
                if(menuItems.get(position).value.equals("send_feedback")){
                    try {
                        showMessageDialog(2,"","","",getContext().getResources().getString(R.string.send_feedback));
                    } catch (android.content.ActivityNotFoundException anfe) {

                    }
                }
                if(menuItems.get(position).value.equals("tell_friend")){
                    try {
                        // preMsg is the store link; the typed message follows on its own line.
                        showMessageDialog(1,"","Cool App","http://play.google.com/store/apps/details?id="+getContext().getPackageName()+"\n",getContext().getResources().getString(R.string.tell_friend));
                    } catch (android.content.ActivityNotFoundException anfe) {

                    }
                }
                if(menuItems.get(position).value.equals("ic_googleplay")){
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(
                                        "https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(getContext(), "Could not launch Play Store!",   Toast.LENGTH_SHORT).show();

                    }
                }
            }

        });

        return main;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
