/*
 * Settings screen that copies stored preferences into the static fields of TtsLanguageUtil in
 * onCreate, shows them as switches, a volume slider and two pick dialogs, and writes most changes
 * back through Settings as they happen. Views are built by onCreateView, or by reinflate after a
 * configuration change, and both paths call bindViews and then setupViews: the first finds the
 * views, the second syncs each control from the statics before attaching its listener. The
 * alert-sound dialog lists the files under the "alert" asset folder and previews a tapped one with
 * a MediaPlayer, and the time-format dialog picks one of three display formats. Orientation lock
 * and system-bar flags follow the rotation setting and the current orientation. A TextToSpeech
 * engine created in onViewCreated decides whether the speech switch may turn on, and a banner plus
 * a rate-limited interstitial are shown through the ads helpers.
 */
package allen.town.timer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import adapter.SoundAdapter;

import listener.ClickListener;

import ads.BannerAds;
import ads.InterstitialAds;

import app.prefs.PrefsHelper;

import app.storage.ScreenOrientation;
import app.storage.Settings;
import app.storage.TtsLanguageUtil;

import java.io.IOException;
import java.util.ArrayList;

public class My_Settings extends Fragment {

    /**
     * settingsWriter is a fresh Settings made in bindViews and used only for its setters;
     * settingsReader is the instance loaded in onCreate, and the alert-sound dialog saves through
     * it. Both persist values through setters that take a Context.
     */
    Settings settingsWriter,settingsReader;
    /**
     * Holds, under the key "interst", the seconds timestamp of the last interstitial shown, stored
     * as a string, so the rate limit in maybeShowInterstitial lasts beyond view rebuilds.
     */
    PrefsHelper timestampStore = new PrefsHelper();

    /**
     * Seconds since the epoch, set by the delayed runnable in bindViews just before it is passed
     * to maybeShowInterstitial.
     */
    long lastTimestamp_ = 0;
    Typeface headerFont;
    Typeface labelFont;
    Typeface buttonFont;
    /**
     * Refreshed on each flash-switch toggle from the system feature check; false until the first
     * toggle.
     */
    public boolean hasFlash;
    /**
     * Set once in the constructor from the HOME key check; setupViews uses it to keep landscape
     * out of immersive mode.
     */
    boolean hasHardwareKey;
    /**
     * Filled in onCreate; stays null if the service lookup throws there.
     */
    public AudioManager audioManager = null;
    BannerAds bannerAds;
    InterstitialAds interstitialAds;
    boolean noHardwareKey;
    private boolean firstRun = true;

    ImageButton       menuButton;
    public SeekBar    volumeBar     = null;
    public Switch     flightSwitch;
    public TextToSpeech tts;
    /**
     * Set only by the TextToSpeech onInit callback, so until the engine reports back the speech
     * switch refuses to turn on.
     */
    boolean                             ttsReady      = false;
    private Switch vibrationSwitch, screenFlashSwitch, rotationSwitch, soundsSwitch, duckingSwitch;
    public Switch ttsSwitch;
    TextView vibrationLabel, flightLabel, screenFlashLabel, rotationLabel, timeFormatLabel, ttsInfo, soundsInfo, setLabel, alertSoundLabel, soundInfoLabel, duckingLabel,duckingInfo,rotationInfo;
    RelativeLayout alertSoundRow, volumeRow, vibrationRow, flightRow, screenFlashRow, rotationRow, duckingRow,timeFormatRow;
    public TextView timeFormatInfo, soundInfo;
    private TextView setTitle;


    /**
     * Maps the slider one to one onto the music stream's volume steps: with a stream maximum of 15
     * and a current level of 7, the bar gets max 15 and progress 7. Any exception, such as a null
     * audioManager, is printed and leaves the slider unwired.
     */
    private void initVolumeSlider()
    {
        try {
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This also fires for programmatic setProgress calls (fromUser false), so the
                    // later setProgress(current volume) calls write the same level back; flag 0
                    // changes the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Runs only when the activity handles configuration changes itself instead of being recreated;
     * the fragment's existing root is then emptied and refilled so resources for the new
     * configuration take effect.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup rootLayout = (ViewGroup) this.getView();
        reinflate(newConfig, inflater, rootLayout);
    }

    /**
     * inflate with a root attaches the layout to rootLayout and returns rootLayout itself, so the
     * local rootView is the fragment's own root and bindViews searches inside it. The branches
     * inflate the same layout and differ only in the orientation lock and the system-bar flags.
     */
    private void reinflate(Configuration config, LayoutInflater inflater, ViewGroup rootLayout) {
        final View rootView;
        // Old children go first; otherwise the new layout would stack over the old one and
        // findViewById would keep finding the earlier views.
        rootLayout.removeAllViewsInLayout();
        // When rotation is not 1 (rotation switch off), the activity is locked to sensor
        // portrait whatever the new configuration is.
        if (TtsLanguageUtil.rotation != 1) {
            ScreenOrientation.lockSensorPortrait(getActivity());
            rootView = inflater.inflate(R.layout.setings, rootLayout);
            this.setLayoutStableUi();
        } else {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rootView = inflater.inflate(R.layout.setings, rootLayout);
                this.setImmersiveUi();
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                rootView = inflater.inflate(R.layout.setings, rootLayout);
                this.setLayoutStableUi();
            } else {
                rootView = null;
            }
        }
        bindViews(rootView);
        this.setupViews();
    }

    /**
     * Bare file names, with no folder prefix, collected from the "alert" asset folder; rebuilt
     * from scratch each time the alert-sound dialog opens.
     */
    ArrayList<String> soundFiles;
    /**
     * Preview player of the alert-sound dialog; replaced on each tap and released when the dialog
     * closes.
     */
    MediaPlayer mediaPlayer;

    /**
     * Walks the asset tree depth first and appends names to soundFiles. AssetManager.list returns
     * an empty array for a plain file, so a file ends the recursion and its parent then adds its
     * bare name: with "alert" holding a.wav and b.wav, the calls list "alert", then "alert/a.wav"
     * (empty, so "a.wav" is added), then "alert/b.wav" (adds "b.wav"). A sub-folder's own name is
     * added after its contents. An IOException at any level returns false up the chain and stops
     * the walk, keeping the names already added.
     */
    private boolean collectAssetFiles(String path) {
        String[] list = new String[0];
        try {
            list = getContext().getAssets().list(path);
        } catch (IOException e) {
            return false;
        }
        if (list.length > 0) {
            for (String file : list) {
                if (!collectAssetFiles(path + "/" + file)) {
                    return false;
                } else {
                    soundFiles.add(file);
                }
            }
        }
        return true;
    }

    /**
     * Rows and check marks of the time-format dialog, looked up again each time that dialog opens.
     */
    RelativeLayout format1Row, format2Row, format3Row;
    ImageView format1Check, format2Check, format3Check;



    /**
     * Below API 23 (M) there are no runtime permissions and install-time grants apply, so true
     * comes back at once. Otherwise a missing grant starts an asynchronous request with request
     * code 1 and returns false; the user's answer arrives later through a permission result
     * callback.
     */
    public boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //You already have permission
            Log.v("Permission", "Permission is granted");
            return true;
        }
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            //You already have permission
            Log.v("Permission", "Permission is granted");
            return true;
        } else {
            Log.v("Permission", "Permission is revoked");
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
    }






    /**
     * Keeps the system bars visible while laying content out as if the navigation bar were hidden,
     * so the layout does not shift when the bars change. Used for portrait, for landscape on
     * devices with a HOME key, and whenever rotation is off.
     */
    private void setLayoutStableUi() {
        View decorView = getActivity().getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Hides the status and navigation bars; with IMMERSIVE_STICKY an edge swipe shows them briefly
     * and they hide again by themselves, without clearing these flags.
     */
    public void setImmersiveUi() {
        View decorView = getActivity().getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * The view built by onCreateView; reinflate works with its own local of the same name.
     */
    private View rootView;

    /**
     * Both branches inflate the same layout without attaching it, since the fragment manager
     * attaches the returned view, and differ only in system-bar flags. bindViews has to run before
     * setupViews because every setup method uses the switches and labels it finds.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = inflater.inflate(R.layout.setings, container, false);
            setImmersiveUi();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView = inflater.inflate(R.layout.setings, container, false);
            setLayoutStableUi();
        }
        this.bindViews(rootView);
        this.setupViews();
        return rootView;
    }

    /**
     * Creates the interstitial helper and starts its load; showInterstitial later shows through
     * this instance.
     */
    private void initAds() {
        interstitialAds = new InterstitialAds();
        interstitialAds.load(getContext());
    }

    private RelativeLayout contentLayout;

    /**
     * Finds every view in rootView and wires the listeners that don't depend on stored values. It
     * reads the stream volume, so onCreate must already have set audioManager. Each call, from
     * onCreateView or reinflate, creates new fonts, a new settingsWriter, a new InterstitialAds
     * and a new one-second interstitial check.
     */
    private void bindViews(View rootView) {
        menuButton = rootView.findViewById(R.id.menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the navigation drawer held in a static field of HomeActivity, so this
                // fragment expects to be hosted where that drawer has already been set.
                HomeActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        volumeBar = rootView.findViewById(R.id.s_volume);
        headerFont = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeueBold.ttf");
        buttonFont = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeueBold.ttf");
        labelFont = Typeface.createFromAsset(getContext().getAssets(),"fonts/BebasNeueBold.ttf");

        settingsWriter = new Settings();
        contentLayout = rootView.findViewById(R.id.relativeLayout12);
        // Hardware volume keys then adjust the music stream while this screen is shown, the same
        // stream the slider controls.
        this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.initVolumeSlider();
        setTitle = rootView.findViewById(R.id.set_1);
        alertSoundRow   = rootView.findViewById(R.id.alert_sound);
        volumeRow   = rootView.findViewById(R.id.volume);
        vibrationRow= rootView.findViewById(R.id.vibration);
        flightRow   = rootView.findViewById(R.id.flight);
        screenFlashRow   = rootView.findViewById(R.id.screen_flash);
        duckingRow      =rootView.findViewById(R.id.ducking);
        rotationRow      =rootView.findViewById(R.id.rotation);
        timeFormatRow       = rootView.findViewById(R.id.time_format);
        soundInfo         = rootView.findViewById(R.id.sound_info);
        timeFormatInfo        = rootView.findViewById(R.id.time_format_info);
        timeFormatInfo.setTextColor(getContext().getResources().getColor(R.color.save_bt_color));
        vibrationSwitch = rootView.findViewById(R.id.vibration_2);
        flightSwitch     = rootView.findViewById(R.id.flight_s2);
        screenFlashSwitch= rootView.findViewById(R.id.screen_flash2);
        duckingSwitch    =rootView.findViewById(R.id.ducking2);
        rotationSwitch   = rootView.findViewById(R.id.rotation2);

        ttsSwitch      = rootView.findViewById(R.id.tts_switch);
        soundsSwitch    = rootView.findViewById(R.id.sounds_switch);
        alertSoundRow.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showAlertSoundDialog();
            }
        });

        timeFormatRow.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showTimeFormatDialog();
            }
        });
        soundsInfo     = rootView.findViewById(R.id.sounds_info);
        setLabel       = rootView.findViewById(R.id.set_1);
        alertSoundLabel= rootView.findViewById(R.id.alert_sound1);
        soundInfoLabel =rootView.findViewById(R.id.sound_info);
        ttsInfo        = rootView.findViewById(R.id.tts_info);
        vibrationLabel = rootView.findViewById(R.id.vibration_1);
        flightLabel    = rootView.findViewById(R.id.flight_s);
        screenFlashLabel =rootView.findViewById(R.id.screen_flash1);
        duckingLabel   =rootView.findViewById(R.id.ducking1);
        duckingInfo    =rootView.findViewById(R.id.ducking_info);
        rotationInfo   =rootView.findViewById(R.id.rotation_info);
        rotationLabel  =rootView.findViewById(R.id.rotation1);
        timeFormatLabel=rootView.findViewById(R.id.time_format1);

        // Enables and colours the alert-sound row from the stored sound setting, with the same two
        // states the sounds switch listener uses. The else branch turns any value other than 1
        // into 0, so setupSoundsSwitch, which tests != 0, later sees the same state.
        if(TtsLanguageUtil.soundEnable==1)
        {
            TtsLanguageUtil.soundEnable = 1;
            alertSoundRow.setEnabled(true);
            volumeBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            alertSoundLabel.setTextColor(Color.WHITE);
            soundInfoLabel.setTextColor(getContext().getResources().getColor(R.color.save_bt_color));
        }else {
            TtsLanguageUtil.soundEnable = 0;
            alertSoundRow.setEnabled(false);
            volumeBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            alertSoundLabel.setTextColor(getResources().getColor(R.color.interval_color_text_jos));
            soundInfoLabel.setTextColor(getResources().getColor(R.color.interval_color_text_jos));
        }

        this.initAds();
        // A Handler made with no arguments uses the looper of the calling thread, here the main
        // thread, so the check runs on the UI thread one second after the views are bound.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Nothing is shown once the app has been closed.
                if (getActivity() == null || getActivity().isFinishing()) return;
                My_Settings.this.lastTimestamp_ = System.currentTimeMillis() / 1000L;
                My_Settings.this.maybeShowInterstitial(My_Settings.this.lastTimestamp_);

            }
        }, 1000);
    }

    /**
     * Builds a fresh dialog on each call: reloads the file list, preselects the stored
     * soundScheme, previews taps and, on Done, stores the name at the adapter's last selected
     * position. Cancel or any other dismissal saves nothing, but still stops a preview because the
     * dismiss listener releases the player.
     */
    public void showAlertSoundDialog()
    {
        final int[] selectIndex = new int[1];
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_sound);
        soundFiles = new ArrayList<>();
        collectAssetFiles("alert");
        // selectIndex stays 0 when soundScheme matches no file, so the first sound is preselected.
        // At least one asset under "alert" is required, because get(0) is called on the list.
        int count = 0;
        for(String list:soundFiles) {
            if(list.equals(TtsLanguageUtil.soundScheme))
            {
                selectIndex[0] = count;
            }
            count++;
        }
        final Button cancel,done;
        // An idle first player, so the release calls in the item listener and the dismiss listener
        // always have an instance to release.
        mediaPlayer = new MediaPlayer();
        ListView sondlist = dialog.findViewById(R.id.listsong);
        final SoundAdapter soundAdapter = new SoundAdapter(getContext(), R.layout.item_alert_sound, soundFiles, soundFiles.get(selectIndex[0]));
        cancel = dialog.findViewById(R.id.cancel);
        done = dialog.findViewById(R.id.done);
        cancel.setTypeface(headerFont);
        done.setTypeface(headerFont);
        sondlist.setAdapter(soundAdapter);
        soundAdapter.setListView(sondlist);
        sondlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Done reads the position back through getLastSelectedPosition instead of keeping
                // its own copy.
                soundAdapter.setSelectedSound(soundFiles.get(i));
                soundAdapter.selectPosition(i);
                // The last player is released, which stops a sound still playing, and a fresh one
                // plays the tapped sound.
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                try {
                    // Opens "alert/" plus the bare name, the folder collectAssetFiles starts from;
                    // openFd works only for assets stored uncompressed. Offset and length are
                    // passed because an asset is a slice of the APK file, and MediaPlayer allows
                    // closing the descriptor once setDataSource returns.
                    AssetFileDescriptor assetFileDescriptor = getContext().getAssets().openFd("alert/" + soundFiles.get(i));
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                    // prepare is synchronous, so start can follow at once; any failure is printed
                    // and the tap still updates the selection.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                soundAdapter.notifyDataSetChanged();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first runs the dismiss listener, which releases the preview player
                // before the choice is saved.
                dialog.dismiss();
                int selectedPostion = soundAdapter.getLastSelectedPosition();
                TtsLanguageUtil.soundScheme = soundFiles.get(selectedPostion);
                // The label drops ".wav", so "bell.wav" is shown as "bell".
                soundInfo.setText(soundFiles.get(selectedPostion).replace(".wav",""));
                settingsReader.setSoundScheme(getContext(),TtsLanguageUtil.soundScheme);
            }
        });
        // Fires for Cancel, Done and back or outside dismissal alike, so the preview player is
        // released on every way out.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mediaPlayer.release();
            }
        });
        dialog.show();
    }

    /**
     * Preselects the stored format, lets the rows move a single check mark, and stores the chosen
     * number and its sample text only on Done.
     */
    public void showTimeFormatDialog()
    {
        // One-element arrays let the anonymous listeners change values declared in this method,
        // since captured locals must be effectively final.
        final String[] time = {""};
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog window is flagged not focusable, so it does not take key focus from the
        // activity window.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.time_format);
        format1Row = dialog.findViewById(R.id.format1);
        format2Row = dialog.findViewById(R.id.format2);
        format3Row = dialog.findViewById(R.id.format3);
        format1Check = dialog.findViewById(R.id.select1);
        format2Check = dialog.findViewById(R.id.select2);
        format3Check = dialog.findViewById(R.id.select3);
        final TextView time1 = dialog.findViewById(R.id.time_format1);
        final TextView time2 = dialog.findViewById(R.id.time_format2);
        final TextView time3 = dialog.findViewById(R.id.time_format3);
        // Holders for the format the user is choosing. timeFormat is written only when Done is
        // pressed, so Cancel leaves the stored format unchanged.
        final int [] timeformat = new int[1];

        // timeFormat 1, 2 and 3 select "00:00", "00:00.0" and "00:00.00". For any other value
        // nothing is preselected, and Done without a tap stores 0 and sets a blank label.
        if(TtsLanguageUtil.timeFormat==1)
        {
            format1Check.setVisibility(View.VISIBLE);
            timeformat[0] = 1;
            time[0] = "00:00";
            time1.setTextColor(getContext().getResources().getColor(R.color.save_bt_color));
            // Opening the dialog with any of the three recognised formats sets timerChanged, even
            // if the dialog is then cancelled.
            TtsLanguageUtil.timerChanged = true;
        }

        if(TtsLanguageUtil.timeFormat==2)
        {
            format2Check.setVisibility(View.VISIBLE);
            timeformat[0] = 2;
            time[0] = "00:00.0";
            time2.setTextColor(getContext().getResources().getColor(R.color.save_bt_color));
            TtsLanguageUtil.timerChanged = true;
        }

        if(TtsLanguageUtil.timeFormat==3)
        {
            format3Check.setVisibility(View.VISIBLE);
            timeformat[0] = 3;
            time[0] = "00:00.00";
            time3.setTextColor(getContext().getResources().getColor(R.color.save_bt_color));
            TtsLanguageUtil.timerChanged = true;
        }
        // Each row shows only its own check mark, accents only its own label, and records its
        // sample text and number; the three listeners differ only in which index they pick.
        format1Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                format1Check.setVisibility(View.VISIBLE);
                format2Check.setVisibility(View.INVISIBLE);
                format3Check.setVisibility(View.INVISIBLE);
                time1.setTextColor(getContext().getResources().getColor(R.color.save_bt_color));
                time2.setTextColor(Color.WHITE);
                time3.setTextColor(Color.WHITE);
                time[0] = "00:00";
                timeformat[0] = 1;
            }
        });

        format2Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                format1Check.setVisibility(View.INVISIBLE);
                format2Check.setVisibility(View.VISIBLE);
                format3Check.setVisibility(View.INVISIBLE);
                time1.setTextColor(Color.WHITE);
                time2.setTextColor(getContext().getResources().getColor(R.color.save_bt_color));
                time3.setTextColor(Color.WHITE);
                time[0] = "00:00.0";
                timeformat[0] = 2;
            }
        });

        format3Row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                format1Check.setVisibility(View.INVISIBLE);
                format2Check.setVisibility(View.INVISIBLE);
                format3Check.setVisibility(View.VISIBLE);
                time1.setTextColor(Color.WHITE);
                time2.setTextColor(Color.WHITE);
                time3.setTextColor(getContext().getResources().getColor(R.color.save_bt_color));
                time[0] = "00:00.00";
                timeformat[0] = 3;
            }
        });

        final Button cancel,done;
        cancel = dialog.findViewById(R.id.cancel);
        done = dialog.findViewById(R.id.done);
        // headerFont was loaded in bindViews, so that has to have run before this dialog opens.
        cancel.setTypeface(headerFont);
        done.setTypeface(headerFont);
        time1.setTypeface(headerFont);
        time2.setTypeface(headerFont);
        time3.setTypeface(headerFont);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the held number even when no row was tapped, so opening the dialog and
                // pressing Done keeps the current format.
                TtsLanguageUtil.timeFormat = timeformat[0];
                settingsWriter.setTimeFormat(getContext(), TtsLanguageUtil.timeFormat);
                timeFormatInfo.setText(time[0]);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // Shows an interstitial at most once per adIntervalSeconds.
    public void maybeShowInterstitial(long current_timestamp)
    {
        // An empty stored string means no interstitial time has been recorded, so the first check
        // shows one at once and stores its time.
        if(timestampStore.loadString(getContext(), "interst").length() == 0)
        {
            timestampStore.saveString("interst", String.valueOf(current_timestamp) ,getContext());
            this.showInterstitial();
        }
        else
        {
            // Timestamps are whole seconds (see the delayed runnable in bindViews), and the gap
            // must be strictly greater than adIntervalSeconds. With a stored 1000, an interval of
            // 300 and a current time of 1300, nothing is shown; at 1301 the ad is shown and 1301
            // is stored. A stored value that is not numeric makes Long.parseLong throw.
            if((current_timestamp - Long.parseLong(timestampStore.loadString(getContext(),"interst"))) > TtsLanguageUtil.adIntervalSeconds)
            {
                timestampStore.saveString("interst", String.valueOf(current_timestamp), getContext());
                this.showInterstitial();
            }
        }
    }

    public static void setRotationLock(Context ctx, boolean rotationLocked) {
    }

    /**
     * The switch is synced before its listener is attached, so the initial setChecked neither runs
     * the listener nor saves anything. A toggle repeats the row states from bindViews and saves 1
     * or 0.
     */
    public void setupSoundsSwitch()
    {
        if(TtsLanguageUtil.soundEnable!=0)
        {
            soundsSwitch.setChecked(true);
        }else{
            soundsSwitch.setChecked(false);
        }
        soundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                {
                    TtsLanguageUtil.soundEnable = 1;
                    alertSoundRow.setEnabled(true);
                    // Resetting the slider to the current stream level keeps it in step with the
                    // system volume.
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    alertSoundLabel.setTextColor(Color.WHITE);
                    soundInfoLabel.setTextColor(getContext().getResources().getColor(R.color.save_bt_color));
                } else {
                    TtsLanguageUtil.soundEnable = 0;
                    alertSoundRow.setEnabled(false);
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                    alertSoundLabel.setTextColor(getResources().getColor(R.color.interval_color_text_jos));
                    soundInfoLabel.setTextColor(getResources().getColor(R.color.interval_color_text_jos));
                }
                settingsWriter.setSoundEnable(getContext(), TtsLanguageUtil.soundEnable);
                Log.e("TestAAA", "Test if the call");
            }
        });
    }

    /**
     * Same pattern as the other switches: set from the static first, then each toggle stores 1 or
     * 0 in ducking and persists it.
     */
    public void setupDuckingSwitch()
    {
        if(TtsLanguageUtil.ducking!=0)
        {
            duckingSwitch.setChecked(true);
        }else{
            duckingSwitch.setChecked(false);
        }
        duckingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    TtsLanguageUtil.ducking = 1;
                }else  {
                    TtsLanguageUtil.ducking = 0;
                }
                settingsWriter.setDucking(getContext(),TtsLanguageUtil.ducking);
            }
        });
    }

    /**
     * Syncs from flashLight before listening; each toggle first checks the camera permission and
     * the device's flash support, and saves only when a flash exists.
     */
    public void setupFlightSwitch()
    {
        if(TtsLanguageUtil.flashLight!=0)
        {
            flightSwitch.setChecked(true);
        }else{
            flightSwitch.setChecked(false);
        }

        flightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // checkCameraPermission may start a permission request; the rest of this toggle is
                // handled in the same call whatever it returns.
                checkCameraPermission();
                // Checks the system feature list for a camera flash on every toggle, not once.
                hasFlash = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                if(!hasFlash) {
                    AlertDialog alert = new AlertDialog.Builder(getContext()).create();
                    alert.setTitle("Error");
                    alert.setMessage("Sorry, your device doesn't support flash light!");
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    // Turning the switch back off here runs this listener again with b false; in
                    // this branch flashLight stays as it was and nothing is saved.
                    flightSwitch.setChecked(false);
                    alert.show();
                } else{
                    if(b){
                        TtsLanguageUtil.flashLight = 1;
                    } else {
                        TtsLanguageUtil.flashLight = 0;
                    }
                    settingsWriter.setFlashLight(getContext(),TtsLanguageUtil.flashLight);
                }
            }
        });
    }

    /**
     * Applies the stored rotation to the activity at once: on unlocks the orientation, off locks
     * it to sensor portrait. Each later toggle applies the new lock immediately and persists
     * rotation, and reinflate reads the same static on later configuration changes.
     */
    public void setupRotationSwitch()
    {
        if(TtsLanguageUtil.rotation!=0)
        {
            rotationSwitch.setChecked(true);
        } else {
            rotationSwitch.setChecked(false);
        }

        if(rotationSwitch.isChecked()) {
            TtsLanguageUtil.rotation = 1;
            ScreenOrientation.unlockOrientation(getActivity());
            try {
                setRotationLock(getActivity(), true);
            }catch (Exception e)
            {

            }
        }else {
            ScreenOrientation.lockSensorPortrait(getActivity());
            setRotationLock(getActivity(), false);
            TtsLanguageUtil.rotation = 0;
        }

        rotationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    TtsLanguageUtil.rotation = 1;
                    ScreenOrientation.unlockOrientation(getActivity());
                    try {
                        setRotationLock(getActivity(), true);
                    }catch (Exception e)
                    {

                    }
                }else {
                    ScreenOrientation.lockSensorPortrait(getActivity());
                    TtsLanguageUtil.rotation = 0;
                }
                settingsWriter.setRotation(getContext(), TtsLanguageUtil.rotation);
            }
        });
    }

    /**
     * Synced from screenFlash before listening; each toggle stores 1 or 0 and persists it through
     * settingsWriter.
     */
    public void setupScreenFlashSwitch()
    {
        if(TtsLanguageUtil.screenFlash!=0)
        {
            screenFlashSwitch.setChecked(true);
        }else{
            screenFlashSwitch.setChecked(false);
        }
        screenFlashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    TtsLanguageUtil.screenFlash = 1;
                } else {
                    TtsLanguageUtil.screenFlash = 0;
                }
                settingsWriter.setScreenFlash(getContext(),TtsLanguageUtil.screenFlash);
            }
        });
    }

    /**
     * Synced from ttsEnable before listening; a toggle to on is accepted only once the speech
     * engine has reported ready.
     */
    public void setupTtsSwitch()
    {
        if(TtsLanguageUtil.ttsEnable!=0)
        {
            ttsSwitch.setChecked(true);
        }else{
            ttsSwitch.setChecked(false);
        }
        ttsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When ttsReady is false, forcing the switch off runs this listener again with b
                // false, so ttsEnable ends at 0 and the toast is shown.
                if (b && ttsReady) {
                    TtsLanguageUtil.ttsEnable = 1;
                    ttsSwitch.setChecked(true);
                } else {
                    TtsLanguageUtil.ttsEnable = 0;
                    ttsSwitch.setChecked(false);
                    if (!ttsReady) {
                        Toast.makeText(getContext(), "You don’t have installed any speech voice data in your mobile.", Toast.LENGTH_SHORT).show();
                    }
                }
                volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                settingsWriter.setTts(getContext(),TtsLanguageUtil.ttsEnable);
            }
        });
    }

    /**
     * Synced from vibration before listening; each toggle stores 1 or 0 and persists it through
     * settingsWriter.
     */
    public void setupVibrationSwitch()
    {
        if(TtsLanguageUtil.vibration!=0)
        {
            vibrationSwitch.setChecked(true);
        }else{
            vibrationSwitch.setChecked(false);
        }
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                {
                    TtsLanguageUtil.vibration = 1;
                } else {
                    TtsLanguageUtil.vibration = 0;
                }
                settingsWriter.setVibration(getContext(),TtsLanguageUtil.vibration);
            }
        });
    }

    /**
     * Must run after bindViews, since every setup method uses views it found. setLayoutStableUi
     * applies first, and the orientation check below may replace it.
     */
    public void setupViews() {
        this.setupFlightSwitch();
        this.setupSoundsSwitch();
        this.setupTtsSwitch();
        this.setupVibrationSwitch();
        this.setLayoutStableUi();
        this.setupScreenFlashSwitch();
        this.setupDuckingSwitch();

        // Landscape goes immersive only on devices without a HOME key; with one, or in portrait,
        // the stable layout stays.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setLayoutStableUi();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && hasHardwareKey) {
            this.setLayoutStableUi();
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE && !hasHardwareKey) {
            this.setImmersiveUi();
        }

        // Runs after the other switches. Depending on rotation it either unlocks
        // orientation or locks sensor portrait, and it normalises rotation to 0 or 1.
        this.setupRotationSwitch();
        // soundScheme must not be null here, since replace is called on it; ".wav" is stripped as
        // in the alert-sound dialog.
        soundInfo.setText(TtsLanguageUtil.soundScheme.replace(".wav",""));
        // Only formats 1 to 3 set the label; any other value leaves the text from the layout.
        if(TtsLanguageUtil.timeFormat==1)
        {
            timeFormatInfo.setText("00:00");
        }

        if(TtsLanguageUtil.timeFormat==2)
        {
            timeFormatInfo.setText("00:00.0");
        }

        if(TtsLanguageUtil.timeFormat==3)
        {
            timeFormatInfo.setText("00:00.00");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int result=grantResults[0];
    }

    /**
     * Runs after onCreateView, so the switches already exist when the asynchronous onInit below
     * touches ttsSwitch.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new TextToSpeech is created each time the view is created, and the last one is shut
        // down. onInit runs later, after setupViews has already attached the switch listeners.
        if (tts != null) {
            tts.shutdown();
        }
        this.tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                // Any status other than ERROR counts as started. Readiness then depends on
                // TtsLanguageUtil.isLocaleSupported, or failing that on setUsLanguage returning
                // true; if both fail, tts is dropped and the switch forced off, which runs its
                // listener and saves ttsEnable as 0.
                if (status != TextToSpeech.ERROR) {
                    if (TtsLanguageUtil.isLocaleSupported(tts)) {
                        ttsReady = true;
                    } else {
                        if (!TtsLanguageUtil.setUsLanguage(tts)) {
                            tts = null;
                            ttsSwitch.setChecked(false);
                            ttsReady = false;
                        }else {
                            ttsReady = true;
                        }
                    }
                } else {
                    ttsSwitch.setChecked(false);
                    tts    =null;
                    ttsReady = false;
                }
            }
        });
        // The banner is created after the view exists and attached under the activity's content
        // view; onPause and onResume call into it.
        this.bannerAds = new BannerAds();
        this.bannerAds.init(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getContext is available here because the fragment is attached before onCreate; a
            // failure leaves audioManager null.
            this.audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception ex) {
        }

        // Copies the stored settings into TtsLanguageUtil statics, which every setup method and
        // dialog reads. This has to run in onCreate, before onCreateView binds the switches.
        Settings loaded       = new Settings().loadSettings(getContext());
        // Kept so the alert-sound dialog can save through the same loaded instance.
        settingsReader        = loaded;
        TtsLanguageUtil.flashLight           = loaded.flashLight;
        TtsLanguageUtil.soundEnable       = loaded.soundEnable;
        TtsLanguageUtil.ttsEnable        = loaded.tts;
        TtsLanguageUtil.vibration       = loaded.vibration;
        TtsLanguageUtil.screenFlash       = loaded.screenFlash;
        TtsLanguageUtil.rotation            = loaded.rotation;
        TtsLanguageUtil.ttsVoice               = loaded.ttsVoice;
        TtsLanguageUtil.soundScheme            = loaded.soundScheme;
        TtsLanguageUtil.timeFormat        = loaded.timeFormat;
    }

    /**
     * Pauses the banner made in onViewCreated, paired with the resume below.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.bannerAds.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.bannerAds.resume();
    }

    /**
     * Shuts down the speech engine's connection; tts may already be null if its initialisation
     * failed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.shutdown();
        }
    }

    /**
     * Shows through the instance made by the latest initAds call, which each bindViews run
     * replaces.
     */
    public void showInterstitial() {
        interstitialAds.show();
    }

    /**
     * The public no-argument constructor is what the fragment framework uses to recreate the
     * fragment. The HOME key check here picks stable or immersive landscape in setupViews.
     */
    public My_Settings() {
        hasFlash          = false;
        hasHardwareKey    = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        noHardwareKey     = !hasHardwareKey;
        bannerAds         = null;
        interstitialAds   = null;
    }
}
