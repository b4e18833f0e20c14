/*
 * Runs the app's main screen. A spoken or typed search picks a song, a web search request finds a
 * video id, and an embedded YouTube player plays it, with a favourites list, volume, dim-screen
 * and hand-cover controls around it. In onCreate, charset must be set and the AES IV and key
 * derived before any decryptString call, and the layout must be set before initViews looks up
 * views and decrypts its string resources. A voice turn goes startRecognizer, then h or onResults
 * sets searchWord, then startSearch runs searchVideos on a worker thread, whose HTTP callback
 * loads the video and refreshes the video list.
 */
package com.ralrilix.stttoyt.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapter.FavoriteListAdapter;
import app.adapter.VideoListAdapter;
import app.data.AdFetcher;
import app.data.AltListenReporter;
import app.data.FavoriteDao;
import app.data.FavoriteTrack;
import app.data.ListenLogDao;
import app.data.ListenReporter;
import app.data.NotificationSetup;
import app.data.SongRepository;
import app.data.VideoListFetcher;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.vikramezhil.droidspeech.h;
import com.vikramezhil.droidspeech.i;
import com.ralrilix.stttoyt.R;
import com.ralrilix.stttoyt.services.HandCoverService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

/**
 * Implements the platform RecognitionListener for the mode-0 recognizer and the library interfaces
 * h and i. This instance is passed to speechService through m in initSpeechService. The overrides
 * c, f, h, k, l, m and n below belong to those library interfaces.
 */
public class MainActivity extends AppCompatActivity implements RecognitionListener, h, i {
    /**
     * Set by startSearch from the listen log: the first separator-delimited part of the stored
     * track info, or empty when the log has no usable match.
     */
    public static String lookupTrackId;
    /**
     * JSON field name that searchVideos looks for, with its value, to find a video id in the
     * response body.
     */
    public static String videoIdKey;
    /**
     * Second separator-delimited part of the track info found by startSearch; reset to empty at
     * the start of every search.
     */
    public static String lookupArtist;
    /**
     * Filled by loadDeviceId from the secure settings id.
     */
    public static String deviceId = "";
    public static boolean stopFlag;
    /**
     * When true at onStart and the network is up, the voice flow starts at once. Cleared by
     * resetToMainScreen and onDestroy, and by resetHandCoverFlag while HandCoverService is
     * running.
     */
    public static boolean handCoverActive;
    public static boolean playbackActive;
    /**
     * Split from the decrypted keyAll on separator. searchVideos appends element 0 after keyParam
     * in the request URL, so the list must hold at least one entry.
     */
    public static String[] keyList;
    /**
     * The four certPart fields are reloaded from resources in getSignatureHash and then cut down
     * in place by buildFingerprint. A second buildFingerprint call without that reload would cut
     * already-trimmed text.
     */
    public static String certPartA;
    public static String certPartB;
    public static String certPartC;
    public static String certPartD;
    /**
     * Colon-separated uppercase hex string built by buildFingerprint from the certPart resources.
     */
    public static String fingerprint;
    /**
     * Holds the English text from errorCodeToMessage first, then is replaced in onError by the
     * matching localized resource string.
     */
    public static String errorMessage;
    /**
     * Language code of the default locale, read in onCreate. searchVideos tests whether it
     * contains chineseLanguageName.
     */
    public static String systemLanguage;
    /**
     * Intent action that playbackReceiver is registered for in onResume.
     */
    public static String actionSongPlay;
    public static String kkboxKeyB;
    public static String kkboxKeyC;
    public static String kkboxKeyD;
    /**
     * Extra value that makes playbackReceiver start a voice search, the same way a mic tap does.
     */
    public static String startCommand;
    public static String kkboxKeyF;
    public static String kkboxKeyG;
    public static String kkboxKeyH;
    public static String kkboxKeyI;
    /**
     * Extra key read by playbackReceiver. onStart also logs it as the event name when
     * handCoverActive starts the voice flow.
     */
    public static String hcsAction;
    public static String busAction;
    public static String psAction;
    public static String oneButtonOrder;
    /**
     * Id of the video in the player. searchVideos empties it before each request and fills it from
     * the response; playVideo and saved state also set it. onReady cues a fixed default id when it
     * is empty.
     */
    public static String currentVideoId;
    /**
     * Title paired with currentVideoId; addLoveButton stores both in a new favourite.
     */
    public static String currentVideoTitle;
    /**
     * Base URL to which searchVideos appends the encoded query and the decrypted parameter
     * strings.
     */
    public static String youtubeSearchUrl;
    public static String maxResultsParam;
    public static String keyParam;
    public static String displayLanguage;
    public static String searchKeyThumb;
    /**
     * Screen size in density-independent pixels, computed by updateDisplayMetrics in onCreate.
     */
    public static int screenWidthDp;
    public static String searchKeyFields;
    public static int screenHeightDp;
    public static String searchKeySize;
    public static String lifecycleTag = "";
    public static String searchKeySeason;
    /**
     * API level compared against by isSdkAtLeast.
     */
    public static int minSdkForBrightness = Build.VERSION_CODES.Q;
    public static String searchKeyEpisode;
    /**
     * Mirrors the last value passed to onWindowFocusChanged.
     */
    public static boolean isWindowFocused;
    public static String searchKeyNumber;
    public static NotificationSetup notificationSetup;
    public static String searchKeyTerm;
    public static int versionCode;
    public static String titleKey;
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static boolean playRequested = false;
    public static boolean stopRequested = false;
    public static String emptyStringHolder = "";
    public static int sdkVersionCopy = sdkVersion;
    public static boolean statusChecked = false;
    public static String playStatusAction = "CkkPlayStatus";
    /**
     * True only while the platform recognizer of mode 0 is listening. Cleared by stopListening,
     * onError and onResults.
     */
    public static boolean isListening = false;
    /**
     * Query used by startSearch. It comes from the search field, the first line of recognition
     * results, or saved state.
     */
    public static String searchWord = "";
    /**
     * Every recognition hypothesis joined by newlines, best first.
     */
    public static String fullRecognizedText = "";
    public static String recognizedTextRaw = "";
    public static String recognizedTextAlt = "";
    private String autoPlayZh;
    private View stopRecordMask;
    ImageView adImage;
    private String autoPlayEn;
    private String autoPlayAll;
    private Button openFloatingButton;
    private String delWordZh;
    private TextView startText;
    private String delWordEn;
    private TextView startCmdText;
    AdView adView;
    private String delWordAll;
    private TextView downText;
    ViewGroup adContainer;
    private String mysqlConnectUri;
    private TextView maskTitleOne;
    /**
     * Cue sound played by playSoundAndListen just before listening starts; released in onDestroy.
     */
    private MediaPlayer sePlayer;
    private String keyAll;
    private TextView maskTitleTwo;
    private String googleMarket;
    private String searchResultRaw;
    private String zhTw;
    /**
     * Built in onCreate after initViews, so no search can run before it exists. It allows only TLS
     * 1.2 with three AES-GCM suites and times out after 3 s on connect and on read.
     */
    private OkHttpClient httpClient;
    private String enUs;
    private ConnectionSpec connectionSpec;
    private String zh;
    private int maxVolume;
    private String vualA;
    private boolean micRequested;
    private String ytA;
    private String vualB;
    private boolean carRequested;
    private String ytB;
    private String vualC;
    private boolean listRequested;
    /**
     * Number of consecutive quiet level updates counted by onRmsChanged.
     */
    private int rmsCounter;
    private String yuzhO;
    private String yuzhT;
    /**
     * Recreated on each startSearch call.
     */
    private ListenLogDao listenLogDao;
    private String chineseLanguageName;
    private String yuFs;
    private String englishLanguageName;
    private int resetCounter;
    private View startRegion;
    private View settingRegion;
    private ProgressBar progressBar;
    private View loveListView;
    private View bypassMask;
    private ProgressBar loadingBar;
    private FavoriteDao favoriteDao;
    private View noNetworkView;
    /**
     * Rows read from favoriteDao by loadLoveList and handed to favoriteAdapter.
     */
    private List<FavoriteTrack> favoriteList;
    private ViewGroup actionBar;
    private Intent recognizerIntent;
    private FavoriteListAdapter favoriteAdapter;
    private ViewGroup searchBar;
    private AudioManager audioManager;
    private ListView loveList;
    private View nluRegion;
    private YouTubePlayerView playerView;
    private String addLoveZh;
    private View sttRegion;
    private YouTubePlayer ytPlayer;
    private String addLoveEn;
    private ImageView settingIcon;
    private Button addLoveButton;
    private String playLoveZh;
    private ImageView micOnIcon;
    private ListView videoList;
    private ImageView handCoverOn;
    private VideoListAdapter videoAdapter;
    private ImageView handCoverOff;
    private ViewGroup videoListContainer;
    private String maName;
    private ImageView loveListOff;
    private SongRepository songRepository;
    /**
     * Created once in initSpeechService and used in mode 1. stopSpeech calls its f, and
     * playSoundAndListen calls its q.
     */
    private com.vikramezhil.droidspeech.d_2 speechService;
    private ImageView loveListOn;
    private ImageView carOn;
    private ImageView volumeDownIcon;
    /**
     * Null while waiting for speech and set by the h callback. The silence timer treats a
     * still-null value after 10 s as nothing heard.
     */
    private ArrayList<String> recognizedWords;
    private ImageView carOff;
    private ImageView volumeUpIcon;
    /**
     * Ten-second window started by startSilenceTimer for each mode-1 listening turn.
     */
    private CountDownTimer silenceTimer;
    private ImageView darkModeIcon;
    /**
     * Three-second delay between showing the recognized words and starting the search.
     */
    private CountDownTimer searchTimer;
    private ImageView searchIcon;
    private ImageView searchOffIcon;
    private View commandMask;
    private EditText searchEdit;
    private ProgressBar thinkBar;
    private View darkModeMask;
    private View loveListMask;
    private ProgressDialog progressDialog;
    private String commandExamplePrefix;
    private String[] logTags;
    /**
     * Split from a resource on separator. showCommandExample shows one entry after
     * commandExamplePrefix.
     */
    private String[] commandExamples;
    private String packageA;
    private String packageB;
    private TextView statusText;
    private TextView commandExampleText;
    private String stopRecognizerAction;
    private ImageView handCoverFallback;
    /**
     * Written by getSignatureHash. After buildFingerprint it holds the resource-built fingerprint,
     * not the hex of the certificate digest.
     */
    private String fingerprintRaw;
    private ImageView offlineIcon;
    /**
     * Characters sliced from the fingerprint in getSignatureHash. decryptString uses their bytes
     * in charset as the CBC IV.
     */
    private String aesIvPart;
    private ImageView waveNlu;
    /**
     * Also sliced from the fingerprint. decryptString uses its bytes in charset as the AES key.
     */
    private String aesKeyPart;
    private ImageView waveStt;
    /**
     * Charset name read from a resource in onCreate. It is used for every byte/string conversion
     * in decryptString, and its length picks the IV and key slices.
     */
    private String charset;
    /**
     * Decrypted first in initViews, because the later splits and joins there depend on it.
     */
    private String separator;
    private TextView poweredByText;
    boolean firstLaunch = true;
    /**
     * -1 means nothing saved. dimScreen saves the brightness only on devices without a light
     * sensor, and restoreBrightness uses it only when it is above 1.
     */
    private int savedBrightness = -1;
    private long startTime = 0L;
    private boolean searchEnabled = true;
    private boolean resumeFlag = false;
    private boolean pendingSearch = false;
    private boolean isStopped = false;
    private boolean adShown = false;
    /**
     * Last level reported through f; stopSpeech keeps retrying every second while it is nonzero.
     */
    private double rmsLevel = 0.0;
    private boolean speechReady = true;
    private boolean recordingOk = true;
    private boolean sessionOpen = true;
    /**
     * 0 selects the platform SpeechRecognizer path of startRecognizer, and 1 selects speechService
     * with the silence timer. It starts as 1.
     */
    private int recognizerMode = 1;
    /**
     * True during the 10 s silence window. While set, Back is swallowed and onUserLeaveHint closes
     * the activity.
     */
    private boolean silenceActive = false;
    private boolean pendingState = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here by
     * the toast helpers run on the UI thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Null listener used both to request and to abandon audio focus.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = null;
    boolean packageInstalled = false;
    /**
     * When true, showCommandExample always shows the first example instead of a random one.
     */
    private boolean useFirstExample = false;
    private String lastButton = "";
    private Boolean flagBoolean = Boolean.FALSE;
    private boolean searchStarted = false;
    private boolean firstSearch = true;
    private int searchPage = 1;
    /**
     * Non-null only after startRecognizer has run in mode 0; stopRecognizerListening destroys it.
     */
    private SpeechRecognizer speechRecognizer = null;
    String ktvLabel = "國語KTV";
    /**
     * startSearch runs this on a new Thread so searchVideos begins off the UI thread.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchVideos();
        }
    };
    /**
     * Registered in onResume and unregistered in onPause and onDestroy. It starts a voice search
     * when an intent carries startCommand under the hcsAction extra key.
     */
    private BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The favourites panel is closed first, whatever the intent holds.
            resetLoveListViews();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String value = extras.getString(hcsAction);
                String command = "";
                String eventName;
                // With the extra missing, command stays empty, so the check below does nothing and
                // no event is logged.
                if (value != null) {
                    command = value;
                    eventName = hcsAction;
                } else {
                    eventName = "";
                }
                if (!TextUtils.isEmpty(command)) {
                    logButtonEvent(eventName, command);
                    // Same steps as a mic tap: take audio focus, show the listening overlay, pick
                    // an example and start the recognizer.
                    if (command.equals(startCommand)) {
                        requestAudioFocus();
                        checkPackageInstalled(packageA);
                        stopRecordMask.setVisibility(View.VISIBLE);
                        startRegion.setVisibility(View.VISIBLE);
                        nluRegion.setVisibility(View.INVISIBLE);
                        sttRegion.setVisibility(View.VISIBLE);
                        showCommandExample();
                        startVoiceSearch();
                    }
                }
            }
        }
    };
    /**
     * Stops the platform recognizer when a broadcast for stopRecognizerAction arrives while
     * registered (between onResume and onPause).
     */
    public BroadcastReceiver stopRecognizerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("message");
            stopListening();
        }
    };

    /**
     * Abandons focus with the same listener object passed in requestAudioFocus, which the platform
     * uses to match the request.
     */
    private void releaseAudioFocus() {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            manager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * Calls the speech service's f, then clears rmsLevel so that only a level reported afterwards
     * through the f callback can trigger a retry.
     */
    private void stopSpeech() {
        speechService.f();
        rmsLevel = 0.0;
        // Retry every second until the recognizer reports no more sound level
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rmsLevel != 0.0) {
                    stopSpeech();
                }
            }
        }, 1000L);
        // Unmuting runs at once on the first call, not after the delayed checks.
        setAudioMuted(Boolean.FALSE);
    }

    /**
     * Stops the proximity service and shows a long custom toast; the caller updates the two
     * hand-cover icons.
     */
    private void stopHandCoverService() {
        stopService(new Intent(getApplicationContext(), HandCoverService.class));
        showCustomToast(getString(R.string.strHCS_E));
    }

    /**
     * Posting to mainHandler lets background callbacks such as onError raise a toast.
     */
    private void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Must run after setContentView for the view lookups, and after getSignatureHash because most
     * strings here are decrypted.
     */
    private void initViews() {
        // Decrypted before everything else because commandExamples, logTags, keyList, delWordAll
        // and autoPlayAll are split or joined with it.
        separator = decryptString(getString(R.string.strCanner));
        notificationSetup = new NotificationSetup(this);
        vualA = decryptString(getString(R.string.strVUAL_A));
        vualB = decryptString(getString(R.string.strVUAL_B));
        vualC = decryptString(getString(R.string.strVUAL_C));
        startRegion = findViewById(R.id.vgStartStt);
        nluRegion = findViewById(R.id.vOnNlu);
        sttRegion = findViewById(R.id.vOnStt);
        actionBar = (ViewGroup) findViewById(R.id.vgActionBar);
        searchBar = (ViewGroup) findViewById(R.id.vgSearchBar);
        searchBar.setVisibility(View.GONE);
        loveListView = findViewById(R.id.vgLoveList);
        loveList = (ListView) findViewById(R.id.lls_list);
        addLoveZh = decryptString(getString(R.string.strMaAddLoveList_A));
        addLoveEn = decryptString(getString(R.string.strMaAddLoveList_B));
        playLoveZh = decryptString(getString(R.string.strMaPlayLoveList_A));
        commandExamplePrefix = getString(R.string.strCommandExampleA);
        commandExamples = getString(R.string.strCommandExampleB).split(separator);
        commandExampleText = (TextView) findViewById(R.id.tvCommandExample);
        settingIcon = (ImageView) findViewById(R.id.ivSetting);
        micOnIcon = (ImageView) findViewById(R.id.ivMicOn);
        darkModeIcon = (ImageView) findViewById(R.id.ivDarkMode);
        darkModeMask = findViewById(R.id.vDarkModeMask);
        volumeDownIcon = (ImageView) findViewById(R.id.ivVolumeDown);
        volumeUpIcon = (ImageView) findViewById(R.id.ivVolumeUp);
        handCoverOn = (ImageView) findViewById(R.id.ivHandCoverOn);
        handCoverOn.setVisibility(View.VISIBLE);
        // Devices without a proximity sensor never see the hand-cover button; tapping it is the
        // only other place that checks for the sensor.
        if (((SensorManager) getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
            handCoverOn.setVisibility(View.INVISIBLE);
        }
        handCoverOff = (ImageView) findViewById(R.id.ivHandCoverOff);
        handCoverOff.setVisibility(View.INVISIBLE);
        handCoverFallback = (ImageView) findViewById(R.id.ivHandCoverFallback);
        offlineIcon = (ImageView) findViewById(R.id.ivOffline);
        noNetworkView = findViewById(R.id.vNoNetwork);
        statusText = (TextView) findViewById(R.id.tvStatus);
        carOn = (ImageView) findViewById(R.id.ivCarOn);
        carOff = (ImageView) findViewById(R.id.ivCarOff);
        carOn.setVisibility(View.GONE);
        carOff.setVisibility(View.GONE);
        loveListOff = (ImageView) findViewById(R.id.ivLoveListOff);
        loveListMask = findViewById(R.id.vLoveListShowActionBarMask);
        carOn.setVisibility(View.INVISIBLE);
        loveListOn = (ImageView) findViewById(R.id.ivLoveListOn);
        carOn.setVisibility(View.VISIBLE);
        searchIcon = (ImageView) findViewById(R.id.ivSearch);
        searchOffIcon = (ImageView) findViewById(R.id.ivSearchOff);
        searchEdit = (EditText) findViewById(R.id.etSearchWord);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        // Any of the five listed IME actions runs a typed search at once, without the 3 s delay of
        // the voice path.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Other action ids, such as IME_ACTION_UNSPECIFIED from a hardware Enter key,
                // return false so the default handling continues.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_NEXT && actionId != EditorInfo.IME_ACTION_GO && actionId != EditorInfo.IME_ACTION_SEND && actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                searchWord = searchEdit.getText().toString();
                startSearch();
                return true;
            }
        });
        // This last call decides carOn's visibility, overriding the INVISIBLE and VISIBLE set
        // above.
        carOn.setVisibility(View.GONE);
        settingRegion = findViewById(R.id.vgChangeSetting);
        poweredByText = (TextView) findViewById(R.id.tvPowerByWhynot);
        poweredByText.setText("Powered by Example Studio. Version: " + getVersionName(this));
        waveStt = (ImageView) findViewById(R.id.ivWaveOnStt);
        // Posted so the frame animation starts once the view is attached, rather than during
        // onCreate.
        waveStt.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = waveStt.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        });
        waveNlu = (ImageView) findViewById(R.id.ivWaveOnNlu);
        waveNlu.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = waveNlu.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                }
            }
        });
        actionSongPlay = decryptString(getString(R.string.strKKBOX_V1_A));
        kkboxKeyB = decryptString(getString(R.string.strKKBOX_V1_B));
        kkboxKeyC = decryptString(getString(R.string.strKKBOX_V1_C));
        kkboxKeyD = decryptString(getString(R.string.strKKBOX_V1_D));
        startCommand = decryptString(getString(R.string.strKKBOX_V1_E));
        kkboxKeyF = decryptString(getString(R.string.strKKBOX_V1_F));
        hcsAction = decryptString(getString(R.string.strHcsA));
        busAction = decryptString(getString(R.string.strBusA));
        psAction = decryptString(getString(R.string.strPsA));
        oneButtonOrder = decryptString(getString(R.string.strOneButtonOrderA));
        kkboxKeyG = decryptString(getString(R.string.strKKBOX_V1_G));
        kkboxKeyH = decryptString(getString(R.string.strKKBOX_V1_H));
        kkboxKeyI = decryptString(getString(R.string.strKKBOX_V1_I));
        ytA = decryptString(getString(R.string.strYT_A));
        ytB = decryptString(getString(R.string.strYT_B));
        // Split on separator like the other list resources, so the separator must not occur inside
        // a single entry.
        logTags = decryptString(getString(R.string.strMaLogA)).split(separator);
        packageA = getString(R.string.strPackageA);
        packageB = getString(R.string.strPackageB);
        chineseLanguageName = decryptString(getString(R.string.strLZH));
        englishLanguageName = decryptString(getString(R.string.strLEN));
        delWordZh = decryptString(getString(R.string.strDelWordZh));
        delWordEn = decryptString(getString(R.string.strDelWordEn));
        // Rebuilds a separator-joined string from the two language variants.
        delWordAll = delWordZh + separator + delWordEn;
        loadingBar = (ProgressBar) findViewById(R.id.pbrLoading);
        loadingBar.setVisibility(View.INVISIBLE);
        maskTitleOne = (TextView) findViewById(R.id.tvMaskTitleOne);
        maskTitleOne.setVisibility(View.VISIBLE);
        maskTitleTwo = (TextView) findViewById(R.id.tvMaskTitleTwo);
        maskTitleTwo.setVisibility(View.INVISIBLE);
        keyAll = decryptString(getString(R.string.strYUD_KeyAll));
        // Only element 0 of this list is read, by searchVideos.
        keyList = keyAll.split(separator);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The player is only requested here; ytPlayer stays null until its onReady callback runs.
        initYouTubePlayer();
        youtubeSearchUrl = decryptString(getString(R.string.strYUUrl));
        maxResultsParam = decryptString(getString(R.string.strYUO));
        keyParam = decryptString(getString(R.string.strYUT));
        searchKeyThumb = decryptString(getString(R.string.strYUTh));
        searchKeyFields = decryptString(getString(R.string.strYUF));
        searchKeySize = decryptString(getString(R.string.strYUS));
        searchKeySeason = decryptString(getString(R.string.strYUSe));
        yuFs = decryptString(getString(R.string.strYUFS));
        searchKeyEpisode = decryptString(getString(R.string.strYUE));
        searchKeyNumber = decryptString(getString(R.string.strYUN));
        searchKeyTerm = decryptString(getString(R.string.strYUTe));
        titleKey = decryptString(getString(R.string.strYUEl));
        videoIdKey = decryptString(getString(R.string.strYUTl));
        yuzhO = decryptString(getString(R.string.strYUzhO));
        yuzhT = decryptString(getString(R.string.strYUzhT));
        googleMarket = decryptString(getString(R.string.strGooglePlayMarket));
        zhTw = decryptString(getString(R.string.strZhTW));
        enUs = decryptString(getString(R.string.strEnUS));
        zh = decryptString(getString(R.string.strZh));
        commandMask = findViewById(R.id.vCommandMask);
        thinkBar = (ProgressBar) findViewById(R.id.pbThink);
        stopRecordMask = findViewById(R.id.vgStopRecordMask);
        openFloatingButton = (Button) findViewById(R.id.btnOpenFloatingWD);
        addLoveButton = (Button) findViewById(R.id.btnAddInLoveList);
        videoList = (ListView) findViewById(R.id.lvVideolist);
        videoListContainer = (ViewGroup) findViewById(R.id.vgVideoList);
        // Created before initAds; fetchVideoList later reads songs through the static
        // SongRepository.loadSongs.
        songRepository = new SongRepository(this);
        initAds();
        startText = (TextView) findViewById(R.id.tvStart);
        startCmdText = (TextView) findViewById(R.id.tvStartCmdEx);
        downText = (TextView) findViewById(R.id.tvDown);
        mysqlConnectUri = decryptString(getString(R.string.strMysqlConnectUri));
        stopRecognizerAction = decryptString(getString(R.string.strMAStopToRecognizer));
        autoPlayZh = decryptString(getString(R.string.strAutoPlayZh));
        autoPlayEn = decryptString(getString(R.string.strAutoPlayEn));
        autoPlayAll = autoPlayZh + separator + autoPlayEn;
    }

    /**
     * Inflates the layout on the calling thread and shows the long toast from the main thread
     * through mainHandler.
     */
    private void showCustomToast(final String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.cust_toast_layout, null);
        TextView textView = (TextView) layout.findViewById(R.id.textView2);
        textView.setText("" + message);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(getApplicationContext());
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Formats bytes as uppercase two-digit hex joined by colons, for example {0x0A, 0xFF} gives
     * "0A:FF".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends negative bytes: -1 gives "ffffffff", and the branch
            // below keeps its last two characters, "ff".
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            // Single digits get a leading zero: 10 gives "a", padded to "0a".
            if (length == 1) {
                hex = "0" + hex;
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            builder.append(hex.toUpperCase());
            if (i < bytes.length - 1) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    // Derives the AES IV and key used by decryptString
    private String getSignatureHash(Context context) {
        // Reloaded on each call because buildFingerprint trims these fields in place.
        certPartA = getString(R.string.strYK_B);
        certPartB = getString(R.string.strYK_C);
        certPartC = getString(R.string.strYK_D);
        certPartD = getString(R.string.strYK_E);
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo;
        try {
            // On NameNotFoundException, packageInfo stays null and the next line throws.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        // Only the first signing certificate is read.
        byte[] signatureBytes = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(signatureBytes);
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance("X509");
        } catch (Exception e2) {
            e2.printStackTrace();
            certificateFactory = null;
        }
        X509Certificate x509Certificate;
        try {
            x509Certificate = (X509Certificate) certificateFactory.generateCertificate(byteArrayInputStream);
        } catch (Exception e2) {
            e2.printStackTrace();
            x509Certificate = null;
        }
        fingerprintRaw = null;
        try {
            // The SHA-1 digest is 20 bytes, so bytesToHex gives 59 characters. buildFingerprint
            // then replaces that value with the one built from the certPart resources.
            fingerprintRaw = bytesToHex(MessageDigest.getInstance("SHA1").digest(x509Certificate.getEncoded()));
            fingerprintRaw = buildFingerprint(fingerprintRaw, ":");
            // With the colons removed, the IV is characters n to 20 and the key is characters 0 to
            // 36 - n, where n is the length of the charset name. A 5-character name gives a
            // 16-character IV and a 32-character key, sizes AES-CBC accepts.
            aesIvPart = fingerprintRaw.replace(":", "").substring(charset.length(), 21);
            aesKeyPart = fingerprintRaw.replace(":", "").substring(0, 37 - charset.length());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        return fingerprintRaw;
    }

    /**
     * Same as showCustomToast but with the compact layout and a short duration.
     */
    private void showSmallToast(final String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.cust_toast_layout_se, null);
        TextView textView = (TextView) layout.findViewById(R.id.textView2);
        textView.setText("" + message);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(getApplicationContext());
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Maps platform recognizer error codes to fixed English strings. onError compares against
     * these exact literals to pick a localized resource.
     */
    public static String errorCodeToMessage(int errorCode) {
        // Any other code gets the generic retry text.
        return errorCode != SpeechRecognizer.ERROR_NETWORK_TIMEOUT ? errorCode != SpeechRecognizer.ERROR_NETWORK ? errorCode != SpeechRecognizer.ERROR_AUDIO ? errorCode != SpeechRecognizer.ERROR_SERVER ? errorCode != SpeechRecognizer.ERROR_CLIENT ? errorCode != SpeechRecognizer.ERROR_SPEECH_TIMEOUT ? errorCode != SpeechRecognizer.ERROR_NO_MATCH ? errorCode != SpeechRecognizer.ERROR_RECOGNIZER_BUSY ? errorCode != SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS ? "Didn't understand, please try again." : "Insufficient permissions" : "RecognitionService busy" : "No match" : "No speech input" : "Client side error" : "error from server" : "Audio recording error" : "Network error" : "Network timeout";
    }

    /**
     * Raises music volume by two steps and shows the system volume panel.
     */
    private void volumeUp() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume + 2, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Opens the URL in a new task, clearing that task first.
     */
    final void openUrl(String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        startActivity(intent);
    }

    /**
     * Reached from the HTTP callback through runOnUiThread once an id was parsed. It hides every
     * voice overlay, then loads and plays currentVideoId.
     */
    private void resetToMainScreen() {
        stopRecordMask.setVisibility(View.INVISIBLE);
        startRegion.setVisibility(View.INVISIBLE);
        nluRegion.setVisibility(View.INVISIBLE);
        sttRegion.setVisibility(View.INVISIBLE);

        ytPlayer.loadVideo(currentVideoId, 0.0F);
        setScreenMode("Main");
        // Clearing the flag stops onStart from starting another voice search on the next return to
        // the screen.
        handCoverActive = false;
    }

    /**
     * Called on entering player fullscreen. On exit, applyLayoutFlags replaces these flags, which
     * shows the status bar again.
     */
    private void hideSystemUi() {
        // This hides the status bar only.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Returns the system brightness setting, or -1 when it cannot be read.
     */
    private int getScreenBrightness() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        int brightness = -1;
        try {
            brightness = Settings.System.getInt(getContentResolver(), "screen_brightness");
        } catch (Exception ignored) {
        }
        return brightness;
    }

    /**
     * Stores the package versionCode in the static field as well as returning it; 0 if the package
     * lookup fails.
     */
    private int getVersionCode() {
        versionCode = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
            packageInfo = null;
        }

        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }

        return versionCode;
    }

    /**
     * Adding the view as a lifecycle observer lets the library follow the activity's lifecycle.
     * The listener's onReady stores the player for later calls.
     */
    private void initYouTubePlayer() {
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        this.getLifecycle().addObserver(this.playerView);
        this.playerView.addYouTubePlayerListener(new YouTubePlayerListener() {
            public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction) {
            }

            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
            }

            public void onApiChange(YouTubePlayer youTubePlayer) {
            }

            public void onVideoId(YouTubePlayer youTubePlayer, String videoId) {
            }

            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
            }

            // Cueing only prepares the video without playing it; later loadVideo calls start
            // playback. Fullscreen handling is set up only once the player is ready.
            public void onReady(YouTubePlayer youTubePlayer) {
                ytPlayer = youTubePlayer;
                if (TextUtils.isEmpty(currentVideoId)) {
                    currentVideoId = "3q6D0wMX_H0";
                }
                youTubePlayer.cueVideo(currentVideoId, 0.0F);
                initPlayerFullscreen();
            }

            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
            }

            public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate rate) {
            }

            public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
            }

            public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality quality) {
            }
        });
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Applies the same mute or unmute to music, ring and notification streams. API 23 and later
     * use adjustStreamVolume; older levels use setStreamMute.
     */
    private void setAudioMuted(Boolean muted) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
                audioManager.setStreamMute(AudioManager.STREAM_RING, muted);
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, muted);
            }
        } catch (Exception e) {
            // Any failure falls back to unmuting all three streams, so an error cannot leave them
            // muted.
            if (audioManager == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, 0);
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamMute(AudioManager.STREAM_RING, false);
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            }
        }
    }

    /**
     * Runs on every loadLoveList call and replaces the previous listeners on the list view.
     */
    private void setupListListeners() {
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                FavoriteTrack track = favoriteAdapter.getItem(position);
                track.getTrackId();
            }
        };
        loveList.setOnItemClickListener(clickListener);

        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
                FavoriteTrack track = favoriteAdapter.getItem(position);
                track.getId();
                track.getContent();
                track.getTrackId();
                track.getUpdatedAt();
                // A long press writes the item back into the adapter at the same position and
                // consumes the event.
                favoriteAdapter.updateItem(position, track);
                return true;
            }
        };
        loveList.setOnItemLongClickListener(longClickListener);
    }

    /**
     * Opens a new FavoriteDao each call and seeds default rows when the table is empty. Only a
     * non-empty result is attached to the list view; an empty one clears an existing adapter.
     */
    private void loadLoveList() {
        favoriteDao = new FavoriteDao(getApplicationContext());
        if (favoriteDao.count() == 0) {
            favoriteDao.insertDefaults();
        }
        favoriteList = favoriteDao.getAll();
        if (favoriteList.size() == 0) {
            if (favoriteAdapter != null) {
                favoriteAdapter.clear();
                favoriteAdapter.notifyDataSetChanged();
            } else {
                favoriteAdapter = new FavoriteListAdapter(this, R.layout.single_item, favoriteList);
            }
        } else {
            favoriteAdapter = new FavoriteListAdapter(this, R.layout.single_item, favoriteList);
            loveList.setAdapter(favoriteAdapter);
        }
        setupListListeners();
    }

    /**
     * Request code 1 is the one onRequestPermissionsResult checks.
     */
    private void requestRecordPermission() {
        int requestCode = 1;
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, requestCode);
    }

    /**
     * Decrypts with AES in CBC mode and PKCS5 padding. Any failure, such as a key of invalid
     * length or bad padding, returns null instead of throwing.
     */
    private static byte[] aesDecrypt(byte[] iv, byte[] key, byte[] ciphertext) {
        try {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            return cipher.doFinal(ciphertext);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Setting only LAYOUT_STABLE replaces the whole flag set, which drops the FULLSCREEN flag set
     * by hideSystemUi.
     */
    private void applyLayoutFlags() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Clears the previous result fields, builds the search URL, and sends it asynchronously. The
     * response is scanned as text for the title and video-id markers.
     */
    private void searchVideos() {
        recognizedTextRaw = "";
        recognizedTextAlt = "";
        currentVideoTitle = "";
        currentVideoId = "";
        searchResultRaw = "";
        String requestUrl;
        // The query is percent-encoded so spaces and non-ASCII text fit in the URL.
        String searchQuery = Uri.encode(searchWord);
        // The byte count equals the character count only for single-byte text under the default
        // charset. For example "abc" gives 3 and 3, while "你好" gives 6 bytes for 2 characters in
        // UTF-8.
        if (searchWord.getBytes().length == searchWord.length()) {
            requestUrl = youtubeSearchUrl + searchQuery + "&" + maxResultsParam + 5 + "&" + keyParam + keyList[0];
        } else if (systemLanguage.contains(chineseLanguageName)) {
            requestUrl = youtubeSearchUrl + searchQuery + "&" + maxResultsParam + 5 + "&" + keyParam + keyList[0];
        } else {
            requestUrl = youtubeSearchUrl + searchQuery + "&" + maxResultsParam + 5 + "&" + keyParam + keyList[0];
        }
        // Three more decrypted parameter strings are appended after the key.
        requestUrl = requestUrl + "&" + searchKeyThumb + "&" + searchKeyNumber + "&" + searchKeyTerm;
        Request request = new Request.Builder().url(requestUrl).build();
        // Both callbacks run on an OkHttp worker thread, which is why the UI work below goes
        // through runOnUiThread or toast helpers that post to the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            // Connection failures, including the 3 s timeouts set in onCreate, end here with a
            // toast and no video change.
            public void onFailure(Call call, IOException e) {
                onYouTubeWebError();
            }

            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // Backslashes are removed before the quote-delimited searches below.
                if (body.contains("\\")) {
                    searchResultRaw = body.replace("\\", "");
                } else {
                    searchResultRaw = body;
                }
                String resultStr = searchResultRaw;
                int titleIndex = resultStr.indexOf("\"" + titleKey + "\": \"");
                int videoIdIndex = resultStr.indexOf("\"" + videoIdKey + "\": \"" + yuzhT);
                // The plain id marker is searched only when the yuzhT-prefixed form is absent;
                // otherwise videoIdPos is -1 and the no-song branch runs.
                int videoIdPos = videoIdIndex != -1 ? -1 : resultStr.indexOf("\"" + videoIdKey + "\": \"");
                // An id is taken only when the title marker is missing and the plain id marker is
                // present. Every other combination shows the no-song toast.
                if (titleIndex == -1 && videoIdPos != -1) {
                    int totalLength = resultStr.length();
                    // The window runs from 12 to 50 characters after the marker start. For
                    // example, a marker at 100 reads characters 112 to 149 when the body is longer
                    // than 150, and the id is the text before the first quote in it.
                    int end = videoIdPos + 50;
                    // A body too short for the window loads nothing and shows no toast.
                    if (totalLength > end) {
                        int start = videoIdPos + 12;
                        String substring = resultStr.substring(start, end);
                        int closeQuoteIndex = substring.indexOf("\"");
                        currentVideoId = substring.substring(0, closeQuoteIndex);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                resetToMainScreen();
                            }
                        });
                    }
                } else {
                    showNoSongFound();
                }
                // The video list is refreshed for the same query whichever branch ran.
                fetchVideoList(searchWord);
            }
        });
    }

    /**
     * Fetches the audio manager lazily, then asks for permanent focus on the music stream.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void showMessage(String message) {
    }

    // Decrypts a Base64 AES string resource; returns the input unchanged on failure
    private String decryptString(String encryptedString) {
        try {
            // Both IV and key are the strings' bytes in charset. A null from aesDecrypt makes new
            // String throw, which lands in the catch and returns the input.
            byte[] iv = aesIvPart.getBytes(charset);
            byte[] key = aesKeyPart.getBytes(charset);
            byte[] encryptedBytes = Base64.decode(encryptedString.getBytes(charset), Base64.DEFAULT);

            byte[] decryptedBytes = aesDecrypt(iv, key, encryptedBytes);
            return new String(decryptedBytes, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Non-cancelable alert whose single button only dismisses it; used when the record permission
     * was denied.
     */
    private void showPermissionAlert(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.strAlertTitle));
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.strUnderstand),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Reads the secure android id. When it equals the fixed value below, it is replaced by a fixed
     * Chinese message, which is then returned.
     */
    private String loadDeviceId() {
        deviceId = Settings.Secure.getString(getContentResolver(), "android_id");
        String providedDeviceId = "9774d56d682e549c";
        if (providedDeviceId.equals(deviceId)) {
            deviceId = "此裝置無法授權";
            return deviceId;
        }
        return deviceId;
    }

    private void clearState() {
    }

    /**
     * Any mode containing "Main" shows the add-favourite button and the video list; every other
     * mode hides both. runOnUiThread lets resetToMainScreen call it from the HTTP path.
     */
    private void setScreenMode(String mode) {
        Runnable runnable;
        if (mode.contains("Main")) {
            runnable = new Runnable() {
                public void run() {
                    addLoveButton.setVisibility(View.VISIBLE);
                    videoListContainer.setVisibility(View.VISIBLE);
                }
            };
        } else {
            runnable = new Runnable() {
                public void run() {
                    addLoveButton.setVisibility(View.GONE);
                    videoListContainer.setVisibility(View.GONE);
                }
            };
        }
        runOnUiThread(runnable);
    }

    private void startVoiceSearch() {
        startRecognizer();
    }

    /**
     * Closes the favourites panel and shows its open icon again.
     */
    private void resetLoveListViews() {
        loveListView.setVisibility(View.INVISIBLE);
        loveListOff.setVisibility(View.INVISIBLE);
        loveListMask.setVisibility(View.INVISIBLE);
        loveListOn.setVisibility(View.VISIBLE);
    }

    /**
     * Only clears the flag while HandCoverService reports itself running.
     */
    private void resetHandCoverFlag() {
        if (HandCoverService.isRunning) {
            handCoverActive = false;
        }
    }

    /**
     * Picks a random index in [0, length). For example, with four examples a random value of 0.99
     * gives index 3. The add button and video list are hidden while the example shows.
     */
    private void showCommandExample() {
        int randomIndex = (int) (Math.random() * (commandExamples.length));
        if (!useFirstExample) {
            commandExampleText.setText(commandExamplePrefix + commandExamples[randomIndex]);
        } else {
            commandExampleText.setText(commandExamplePrefix + commandExamples[0]);
        }
        setScreenMode("CommandExample");
    }

    private void emptyAction() {
    }

    /**
     * Cancels any earlier window before starting a fresh 10 s one, so only one timer can end a
     * turn.
     */
    private void startSilenceTimer() {
        if (silenceTimer != null) {
            silenceTimer.cancel();
        }
        silenceActive = true;
        silenceTimer = new CountDownTimer(10000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // After 10 s with no result list from h, the turn is abandoned: speech stops,
                // overlays close and the main screen returns. A turn that produced results is left
                // alone.
                silenceActive = false;
                if (recognizedWords == null) {
                    stopSpeech();
                    stopRecordMask.setVisibility(View.INVISIBLE);
                    startRegion.setVisibility(View.INVISIBLE);
                    nluRegion.setVisibility(View.INVISIBLE);
                    sttRegion.setVisibility(View.INVISIBLE);
                    setScreenMode("Main");
                    resetHandCoverFlag();
                }
            }
        }.start();
    }

    /**
     * Stops listening and shows the recognized words in the overlay and search field. The search
     * starts after 3 s, so the user sees what was heard first.
     */
    private void showSearchResult() {
        stopSpeech();
        sttRegion.setVisibility(View.INVISIBLE);
        nluRegion.setVisibility(View.VISIBLE);
        startCmdText.setText(searchWord);
        searchEdit.setText(searchWord);
        searchTimer = new CountDownTimer(3000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startSearch();
            }
        }.start();
    }

    /**
     * Adds only buttons that have text; the dialog can be dismissed only through a button. The
     * negative button, when given text, also sets pendingSearch and lastButton and logs the press.
     */
    private void showButtonDialog(String title, String message, String okButtonText, final String closeOnTouch, String cancelButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(okButtonText)) {
            builder.setPositiveButton(okButtonText, null);
        }
        if (!TextUtils.isEmpty(closeOnTouch)) {
            builder.setNegativeButton(closeOnTouch, null);
        }
        if (!TextUtils.isEmpty(cancelButtonText)) {
            builder.setNeutralButton(cancelButtonText, null);
        }
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Buttons exist only after show, so they are fetched and styled afterwards.
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        final Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        positiveButton.setFocusableInTouchMode(false);
        negativeButton.setFocusableInTouchMode(false);
        neutralButton.setFocusableInTouchMode(false);
        positiveButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        negativeButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        neutralButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        neutralButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(!TextUtils.isEmpty(closeOnTouch) ? new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                pendingSearch = true;
                lastButton = "D";
                logButtonEvent(MainActivity.this.getResources().getResourceEntryName(v.getId()), closeOnTouch);
            }
        } : new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Lowers music volume by two steps and shows the system volume panel.
     */
    private void volumeDown() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 2, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Yes finishes the activity; Cancel only closes the dialog.
     */
    private void confirmCloseApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.strCloseApp));
        builder.setPositiveButton(getString(R.string.strYes), null);
        builder.setNegativeButton(getString(R.string.strCancel), null);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setFocusableInTouchMode(false);
        negativeButton.setFocusableInTouchMode(false);
        positiveButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        negativeButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Takes the first hypothesis as searchWord. For example ["你好 123", "hello"] gives "你好 123",
     * which becomes "你好123" because every non-space character is a CJK ideograph or digit. "hello
     * world" would keep its space.
     */
    private void buildSearchWord() {
        Iterator<String> it = recognizedWords.iterator();
        String joinedResults = "";
        while (it.hasNext()) {
            joinedResults = joinedResults + it.next() + separator;
        }

        fullRecognizedText = "";
        Iterator<String> resultIt = recognizedWords.iterator();
        String resultText = "";
        while (resultIt.hasNext()) {
            resultText = resultText + resultIt.next() + "\n";
        }

        // An empty result list leaves resultText empty, so searchWord becomes "" and startSearch
        // later skips the request.
        int newlineIndex = resultText.indexOf("\n");
        if (newlineIndex != -1) {
            searchWord = resultText.substring(0, newlineIndex);
        } else {
            searchWord = resultText;
        }

        if (isChineseOrDigits(searchWord)) {
            searchWord = searchWord.replaceAll(" ", "");
        }

        new AltListenReporter(getApplicationContext());
        showSearchResult();
        // Set after showSearchResult, which only starts a 3 s timer, so the value is in place
        // before the search begins.
        fullRecognizedText = resultText;
    }

    /**
     * Publishes the query through static fields before constructing the fetcher, which takes only
     * the activity. A background task then waits for the fetcher's finished flag and fills the
     * list view from SongRepository.
     */
    final void fetchVideoList(final String query) {
        // The flag is reset before the new fetcher starts, so the wait below does not see a
        // finished flag left over from an earlier fetch.
        VideoListFetcher.finished = false;
        VideoListFetcher.queryParam = query;
        new VideoListFetcher(this);
        new AsyncTask<String, Integer, String>() {
            protected void onCancelled() {
                super.onCancelled();
            }

            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the UI thread, so the adapter is built from whatever songs
                // the repository holds once the fetcher is finished.
                videoAdapter = new VideoListAdapter(MainActivity.this, SongRepository.loadSongs());
                runOnUiThread(new Runnable() {
                    public void run() {
                        videoList.setAdapter(videoAdapter);
                    }
                });
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Returns only once finished turns true or the task is cancelled. A failed flag is
            // cleared so it cannot carry over to the next fetch.
            protected String doInBackground(String... params) {
                // Wait until the fetcher has finished
                while (!VideoListFetcher.finished) {
                    if (isCancelled()) {
                        return null;
                    }
                }
                if (VideoListFetcher.failed) {
                    VideoListFetcher.failed = false;
                }
                return null;
            }
        }.execute(new String[0]);
    }

    /**
     * Resets the ad fetcher's finished flag before creating a new fetcher, then hands it to an
     * AdLoadTask.
     */
    private void initAds() {
        adImage = (ImageView) findViewById(R.id.ivAD);
        AdFetcher.finished = false;
        AdFetcher fetcher = new AdFetcher(this);
        new AdLoadTask(this, fetcher).execute(new String[0]);
    }

    /**
     * Sticky immersive mode hides both system bars. The listener reapplies the flags whenever the
     * system clears FULLSCREEN.
     */
    private void enableImmersiveMode() {
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            // These flags need API 19.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            final View decorView = getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system clears the fullscreen flag, the full flag set is applied again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    }
                }
            });
        }
    }

    /**
     * Returns at once when the service already exists, so repeated calls keep one instance and its
     * settings.
     */
    private void initSpeechService() {
        if (speechService != null) {
            return;
        }
        speechService = new com.vikramezhil.droidspeech.d_2(this, getFragmentManager());
        speechService.m(this);
        speechService.p(false);
        speechService.o(-1);
        speechService.l(false);
    }

    private void clearDisplay() {
    }

    /**
     * Entering fullscreen locks landscape and hides the bars; exiting locks portrait and shows the
     * action bar again. The search bar is not shown again on exit.
     */
    private void initPlayerFullscreen() {
        playerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            public void onYouTubePlayerEnterFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                actionBar.setVisibility(View.GONE);
                searchBar.setVisibility(View.GONE);
                adContainer.setVisibility(View.GONE);

                logButtonEvent("onYouTubePlayerEnterFullScreen", "");
                hideSystemUi();
            }

            public void onYouTubePlayerExitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                logButtonEvent("onYouTubePlayerExitFullScreen", "");
                applyLayoutFlags();
                actionBar.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Every handler logs its view's resource entry name through logButtonEvent before acting.
     */
    private void setupClickListeners() {
        settingIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logButtonEvent(getResources().getResourceEntryName(v.getId()), "");
                resetLoveListViews();
                if (!isNetworkConnected()) {
                    progressDialog.dismiss();
                    showButtonDialog(getString(R.string.strConnecNetwork), "", getString(R.string.strSetBF), "", "");
                } else if (checkRecordPermission()) {
                    settingRegion.setVisibility(View.VISIBLE);
                } else {
                    progressDialog.dismiss();
                    showButtonDialog(getString(R.string.strSetBQ), "", getString(R.string.strSetBF), "", "");
                }
            }
        });

        // Checks the network first, then the record permission; only with both does the voice flow
        // start, exactly as in playbackReceiver.
        micOnIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logButtonEvent(getResources().getResourceEntryName(v.getId()), "");
                if (!isNetworkConnected()) {
                    showButtonDialog(getString(R.string.strConnecNetwork), "", getString(R.string.strSetBF), "", "");
                } else if (checkRecordPermission()) {
                    requestAudioFocus();
                    checkPackageInstalled(packageA);
                    stopRecordMask.setVisibility(View.VISIBLE);
                    startRegion.setVisibility(View.VISIBLE);
                    nluRegion.setVisibility(View.INVISIBLE);
                    sttRegion.setVisibility(View.VISIBLE);
                    showCommandExample();
                    startVoiceSearch();
                }
            }
        });

        darkModeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                // From API 23, brightness changes need the write-settings grant, so the user is
                // sent to grant it first.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(MainActivity.this)) {
                    showWriteSettingsDialog();
                } else {
                    dimScreen();
                }
            }
        });

        darkModeMask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                darkModeMask.setVisibility(View.GONE);
                restoreBrightness();
            }
        });

        volumeDownIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                volumeDown();
            }
        });

        volumeUpIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                volumeUp();
            }
        });

        handCoverOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                resetLoveListViews();
                if (!isNetworkConnected()) {
                    showButtonDialog(getString(R.string.strConnecNetwork), "", getString(R.string.strSetBF), "", "");
                } else if (checkRecordPermission()) {
                    // Without a proximity sensor a dialog explains this, and the icons stay
                    // unchanged.
                    if (((SensorManager) getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
                        showHandCoverDialog();
                    } else {
                        handCoverOn.setVisibility(View.INVISIBLE);
                        handCoverOff.setVisibility(View.VISIBLE);
                        startHandCoverService();
                    }
                }
            }
        });

        handCoverOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                resetLoveListViews();
                handCoverOff.setVisibility(View.INVISIBLE);
                handCoverOn.setVisibility(View.VISIBLE);
                stopHandCoverService();
            }
        });

        loveListOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                loveListOff.setVisibility(View.INVISIBLE);
                loveListMask.setVisibility(View.INVISIBLE);
                loveListOn.setVisibility(View.VISIBLE);
                loveListView.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                setScreenMode("Main");
                // ytPlayer is null until onReady, and the try block keeps an early tap from
                // crashing.
                try {
                    ytPlayer.play();
                } catch (Exception ignored) {
                }
            }
        });

        loveListOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                loveListOn.setVisibility(View.INVISIBLE);
                loveListOff.setVisibility(View.VISIBLE);
                loveListMask.setVisibility(View.VISIBLE);
                loveListView.setVisibility(View.VISIBLE);
                setScreenMode("LoveList");
                try {
                    ytPlayer.pause();
                } catch (Exception ignored) {
                }
                // The list is reloaded from the database on every open.
                loadLoveList();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                actionBar.setVisibility(View.INVISIBLE);
                searchBar.setVisibility(View.VISIBLE);
            }
        });

        searchOffIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                actionBar.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);
            }
        });

        poweredByText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logButtonEvent(getResources().getResourceEntryName(view.getId()), "");
                openUrl("https://play.google.com/store/apps/developer?id=Example+Studio");
            }
        });

        stopRecordMask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        openFloatingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Caps how far below maximum the volume may sit. For example, with max 15 and
                // current 5 the gap 10 exceeds 7, so volume becomes 8; at current 10 the gap is 5
                // and nothing changes.
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (maxVolume - currentVolume > 7) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume - 7, 0);
                }
                showNoNetworkError();
            }
        });

        addLoveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logButtonEvent(getResources().getResourceEntryName(v.getId()), "");
                // Stores the playing video's title and id with the current time in milliseconds.
                FavoriteTrack newFavoriteTrack = new FavoriteTrack(1L, currentVideoTitle, currentVideoId, new Date().getTime());
                favoriteDao.insert(newFavoriteTrack);
                showSmallToast(getString(R.string.strSetBS));
            }
        });
    }

    private boolean isReady() {
        return true;
    }

    /**
     * ListenReporter receives its data through static fields, so both must be set before the
     * constructor runs.
     */
    private void logButtonEvent(String token, String sessionKey) {
        ListenReporter.token = token;
        ListenReporter.sessionKey = sessionKey;
        new ListenReporter(getApplicationContext());
    }

    /**
     * True only when the text, with spaces removed, is non-empty and every character is in U+4E00
     * to U+9FA5 or an ASCII digit. "你好123" is true, while "" and "abc" are false.
     */
    private boolean isChineseOrDigits(String str) {
        str = str.replaceAll(" ", "");
        boolean result = false;
        if (str.length() > 0) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (('\u4e00' > c || c > '\u9fa5') && ('0' > c || c > '9')) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Without a light sensor, the saved brightness is written back when above 1, else full 255.
     * Either way the mode ends automatic. Exceptions such as a missing write-settings grant are
     * ignored.
     */
    private void restoreBrightness() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        try {
            if (lightSensor == null) {
                if (savedBrightness > 1) {
                    Settings.System.putInt(getContentResolver(), "screen_brightness", savedBrightness);
                } else {
                    Settings.System.putInt(getContentResolver(), "screen_brightness", 255);
                }
            } else {
                Settings.System.putInt(getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
            Settings.System.putInt(getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Exception ignored) {
        }
    }

    /**
     * True from API level minSdkForBrightness onward.
     */
    public static boolean isSdkAtLeast() {
        return Build.VERSION.SDK_INT >= minSdkForBrightness;
    }

    /**
     * Saves the brightness first on devices without a light sensor; with one, switches to manual
     * mode so the fixed level holds. Brightness 1 plus the black mask gives the dark mode, which
     * restoreBrightness undoes.
     */
    private void dimScreen() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        try {
            if (lightSensor == null) {
                savedBrightness = getScreenBrightness();
            } else {
                Settings.System.putInt(getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            Settings.System.putInt(getContentResolver(), "screen_brightness", 1);
            darkModeMask.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks for the permission when it is missing and returns false, so callers skip the action on
     * this tap.
     */
    private boolean checkRecordPermission() {
        if (hasRecordPermission()) {
            return true;
        }
        requestRecordPermission();
        return false;
    }

    /**
     * Plays the cue sound, then after 500 ms calls the speech service's q, so the cue finishes
     * before listening.
     */
    private void playSoundAndListen() {
        sePlayer.start();
        new CountDownTimer(500L, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                speechService.q();
            }
        }.start();
    }

    /**
     * Starts the proximity service with an explicit action and class, then shows a long toast.
     */
    private void startHandCoverService() {
        Intent intent = new Intent();
        intent.setAction("com.marothiatechs.foregroundservice.action.startforeground");
        intent.setClass(this, HandCoverService.class);

        startService(intent);
        showCustomToast(getString(R.string.strHCS_D));
    }

    public boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
    }

    public void showNoNetworkError() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean noNetwork = activeNetworkInfo == null || !activeNetworkInfo.isConnected();
        if (noNetwork) {
            showMessage(getString(R.string.strNoNetwork));
        }
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Loads the chosen video at once, closes the favourites panel and shows the main controls.
     */
    public void playVideo(String videoTitle, String videoId) {
        currentVideoTitle = videoTitle;
        currentVideoId = videoId;
        ytPlayer.loadVideo(videoId, 0.0F);
        loveListOff.setVisibility(View.INVISIBLE);
        loveListMask.setVisibility(View.INVISIBLE);
        loveListOn.setVisibility(View.VISIBLE);
        loveListView.setVisibility(View.INVISIBLE);
        searchIcon.setVisibility(View.VISIBLE);
        setScreenMode("Main");
    }

    /**
     * The recognizer is destroyed here, so mode 0 creates a new one on each startRecognizer call.
     */
    public void stopRecognizerListening() {
        speechRecognizer.cancel();
        speechRecognizer.destroy();
        releaseAudioFocus();
    }

    // The given hex string is replaced by the one assembled from the certPart resources
    public String buildFingerprint(String hexStr, String separator) {
        // Keeps the text between the first and last "/" of parts A and B, and the text before the
        // last "/" of C and D. For example "x/ab12/y" becomes "ab12". The joined parts are
        // uppercased and grouped into colon-separated pairs.
        fingerprint = hexStr;
        int firstSlash = certPartA.indexOf("/");
        int lastSlash = certPartA.lastIndexOf("/");
        certPartA = certPartA.substring(firstSlash + 1, lastSlash);
        firstSlash = certPartB.indexOf("/");
        lastSlash = certPartB.lastIndexOf("/");
        certPartB = certPartB.substring(firstSlash + 1, lastSlash);
        lastSlash = certPartC.lastIndexOf("/");
        certPartC = certPartC.substring(0, lastSlash);
        lastSlash = certPartD.lastIndexOf("/");
        certPartD = certPartD.substring(0, lastSlash);
        String combined = certPartA + certPartB + certPartC + certPartD;
        fingerprint = combined.toUpperCase();
        // "AB12CD" becomes ":AB:12:CD" and loses its leading colon to give "AB:12:CD". An odd
        // trailing character stays unpaired: "ABC" gives "AB:C"? No: "ABC" becomes ":ABC" and then
        // "ABC".
        fingerprint = fingerprint.replaceAll("(.{2})", separator + "$1").substring(1);
        return fingerprint;
    }

    /**
     * Mode 0 builds a fresh platform recognizer for free-form speech in the enUs language with
     * partial results. Mode 1 restarts the silence window, shows the command mask, clears the old
     * results and starts listening after the cue sound.
     */
    public void startRecognizer() {
        if (recognizerMode == 0) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            speechRecognizer.setRecognitionListener(this);
            recognizerIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            recognizerIntent.putExtra("android.speech.extra.LANGUAGE", enUs);
            recognizerIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
            recognizerIntent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
            speechRecognizer.startListening(recognizerIntent);
            requestAudioFocus();
            isListening = true;
        } else if (recognizerMode == 1) {
            if (silenceTimer != null) {
                silenceTimer.cancel();
                silenceActive = false;
            }
            startSilenceTimer();
            commandMask.setVisibility(View.VISIBLE);
            recognizedWords = null;
            playSoundAndListen();
        }
    }

    /**
     * Positive opens the system write-settings page for this package; negative only closes the
     * dialog.
     */
    public void showWriteSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("");
        builder.setMessage(getString(R.string.strSetBJ));
        builder.setPositiveButton(getString(R.string.strSetBI), null);
        builder.setNegativeButton(getString(R.string.strSetBH), null);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setFocusableInTouchMode(false);
        negativeButton.setFocusableInTouchMode(false);
        positiveButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        negativeButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void stopListening() {
        // The platform recognizer exists only in mode 0; mode 1 listens through speechService.
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        releaseAudioFocus();
        isListening = false;
    }

    /**
     * Sets packageInstalled to whether the package manager knows the package; the lookup result
     * itself is ignored.
     */
    public void checkPackageInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        packageInstalled = false;
        try {
            // Only whether the lookup throws matters.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            packageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            packageInstalled = false;
        }
    }

    @Override
    public void c(String message) {
    }

    /**
     * Reached from the HTTP failure callback off the UI thread; the toast helper posts to the main
     * thread.
     */
    public void onYouTubeWebError() {
        emptyAction();
        showCustomToast(getString(R.string.strYouTubeWebError));
        resetHandCoverFlag();
    }

    /**
     * Back is intercepted on key down and super is not called, so the default back handling never
     * runs. During the silence window it only shows a toast; in fullscreen it leaves fullscreen;
     * otherwise it asks before closing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (silenceActive) {
                showSmallToast("語意理解中，請勿操作返回");
                return false;
            } else if (playerView.isFullScreen()) {
                playerView.exitFullScreen();
            } else {
                confirmCloseApp();
            }
            return false;
        } else {
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    /**
     * Records the latest level so stopSpeech knows whether to retry.
     */
    @Override
    public void f(float rms) {
        this.rmsLevel = rms;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Stores the hypothesis list first, so the silence timer sees it is non-null, then stops
     * listening and builds the search word.
     */
    @Override
    public void h(ArrayList<String> recognizedWords) {
        this.recognizedWords = recognizedWords;
        stopSpeech();
        buildSearchWord();
    }

    /**
     * Only the positive button gets a handler here; it removes the favourite at the adapter's
     * deletePosition.
     */
    public void showDialogWithActions(String title, String message, String positiveText, String negativeText, String neutralText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(title);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, null);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, null);
        }
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, null);
        }
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        positiveButton.setFocusableInTouchMode(false);
        negativeButton.setFocusableInTouchMode(false);
        neutralButton.setFocusableInTouchMode(false);
        positiveButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        negativeButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        neutralButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                removeLoveItem();
                dialog.dismiss();
            }
        });
    }

    /**
     * An id of -1 skips the database delete. The list is then reloaded from the database either
     * way.
     */
    public void removeLoveItem() {
        long id = favoriteAdapter.getItem(FavoriteListAdapter.deletePosition).getId();
        if (id != -1L) {
            favoriteDao.deleteById(id);
        }
        favoriteAdapter.notifyDataSetChanged();
        loadLoveList();
    }

    @Override
    public void k() {
    }

    /**
     * Stops listening and clears the hand-cover flag while the service runs.
     */
    @Override
    public void l(String s) {
        stopSpeech();
        resetHandCoverFlag();
    }

    /**
     * Restarts listening after the cue sound when started is true, and otherwise stops listening.
     */
    @Override
    public void m(boolean started, String statusInformation) {
        if (started) {
            playSoundAndListen();
        } else {
            stopSpeech();
        }
    }

    @Override
    public void n(String hypothesis) {
    }

    /**
     * Converts pixels to dp with rounding. For example 1080 px at density 2.625 gives 411.43,
     * stored as 411.
     */
    public void updateDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        screenWidthDp = Math.round(metrics.widthPixels / metrics.density);
        screenHeightDp = Math.round(metrics.heightPixels / metrics.density);
    }

    /**
     * Switches the bar to determinate with a 0 to 10 range for the levels set in onRmsChanged.
     */
    @Override
    public void onBeginningOfSpeech() {
        this.progressBar.setIndeterminate(false);
        this.progressBar.setMax(10);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Restores the video id and word, then derives the decryption key before any string is
     * decrypted. After setContentView it creates the speech service, views, listeners, HTTP client
     * and cue sound, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getResources().getConfiguration();
        if (savedInstanceState != null) {
            currentVideoId = savedInstanceState.getString("videoId");
            searchWord = savedInstanceState.getString("WORD");
        }
        lifecycleTag = "onCreate";
        progressDialog = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        getVersionCode();
        // Must be set before getSignatureHash, which uses its length to slice the IV and key.
        charset = getString(R.string.strCode);
        // Fills aesIvPart and aesKeyPart; every later decryptString call depends on them.
        getSignatureHash(this);
        maName = decryptString(getString(R.string.strMA_N));
        loadDeviceId();
        systemLanguage = Locale.getDefault().getLanguage();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Views exist only after this, so initViews and setupClickListeners must follow it.
        setContentView(R.layout.activity_main);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        displayLanguage = Locale.getDefault().getDisplayLanguage();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        initSpeechService();
        updateDisplayMetrics();
        initViews();
        setupClickListeners();
        // Only TLS 1.2 with the three listed AES-GCM suites is offered to servers.
        connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).cipherSuites(new CipherSuite[]{CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256}).build();
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder().connectionSpecs(Collections.singletonList(this.connectionSpec));
        httpClient = builder.connectTimeout(3000L, TimeUnit.MILLISECONDS).readTimeout(3000L, TimeUnit.MILLISECONDS).build();
        sePlayer = MediaPlayer.create(this, R.raw.se_v1);
        try {
            this.sePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Releases the player, speech, focus, sound and timer, and clears the static flags so a new
     * instance starts clean. Unregistering throws when onPause already did it, hence the catch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.release();
        commandMask.setVisibility(View.INVISIBLE);
        thinkBar.setVisibility(View.INVISIBLE);
        stopSpeech();
        clearState();
        releaseAudioFocus();
        if (sePlayer != null) {
            sePlayer.release();
        }
        if (silenceTimer != null) {
            silenceTimer.cancel();
            silenceActive = false;
        }
        stopFlag = false;
        handCoverActive = false;
        playbackActive = false;
        try {
            unregisterReceiver(playbackReceiver);
            unregisterReceiver(stopRecognizerReceiver);
            stopService(new Intent(getApplicationContext(), HandCoverService.class));
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the thinking state: bigger black title, the understanding region instead of the
     * listening one, and an indeterminate bar.
     */
    @Override
    public void onEndOfSpeech() {
        this.startText.setTextColor(Color.BLACK);
        this.startText.setTextSize(35.0f);
        this.startText.setText(getString(R.string.strTitleB));
        this.sttRegion.setVisibility(View.INVISIBLE);
        this.nluRegion.setVisibility(View.VISIBLE);
        this.downText.setVisibility(View.INVISIBLE);
        this.progressBar.setIndeterminate(true);
    }

    /**
     * Maps the code to English text, tears down the recognizer, then swaps in the localized
     * resource string; any text not listed gets the generic resource.
     */
    @Override
    public void onError(int error) {
        isListening = false;
        errorMessage = errorCodeToMessage(error);
        stopRecognizerListening();
        String message = errorMessage;
        errorMessage = getString(message == "Audio recording error" ? R.string.strERROR_AUDIO
                : message == "Client side error" ? R.string.strERROR_CLIENT
                : message == "Insufficient permissions" ? R.string.strERROR_INSUFFICIENT_PERMISSIONS
                : message == "Network error" ? R.string.strERROR_NETWORK
                : message == "Network timeout" ? R.string.strERROR_NETWORK_TIMEOUT
                : message == "No match" ? R.string.strERROR_NO_MATCH
                : message == "RecognitionService busy" ? R.string.strERROR_RECOGNIZER_BUSY
                : message == "error from server" ? R.string.strERROR_SERVER
                : message == "No speech input" ? R.string.strErroeSTTT
                : R.string.strERROR_DUPTA);
        showToast(errorMessage);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleTag = "onPause";
        isSdkAtLeast();
        try {
            unregisterReceiver(this.playbackReceiver);
            unregisterReceiver(this.stopRecognizerReceiver);
        } catch (Exception ex) {
        }
        stopService(new Intent(getApplicationContext(), HandCoverService.class));
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    /**
     * Request code 1 comes from requestRecordPermission. An empty result, as when the request is
     * interrupted, shows nothing; any denied entry shows the microphone alert once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        if (requestCode == 1) {
            if (grantResults.length <= 0) {
                allGranted = false;
            }
            if (allGranted) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showPermissionAlert(getString(R.string.strNeedMicPermission));
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        lifecycleTag = "onRestart";
    }

    /**
     * Takes the first hypothesis as searchWord and searches at once, without the 3 s delay of the
     * mode-1 path, then destroys the recognizer.
     */
    @Override
    public void onResults(Bundle results) {
        isListening = false;
        ArrayList<String> resultList = results.getStringArrayList("results_recognition");
        Iterator<String> it = resultList.iterator();
        String joinedWords = "";
        String concatenated = "";
        while (it.hasNext()) {
            concatenated = concatenated + it.next() + this.separator;
        }
        fullRecognizedText = "";
        Iterator<String> resultIterator = resultList.iterator();
        while (resultIterator.hasNext()) {
            joinedWords = joinedWords + resultIterator.next() + "\n";
        }
        int newlineIndex = joinedWords.indexOf("\n");
        searchWord = joinedWords.substring(0, newlineIndex);
        fullRecognizedText = joinedWords;
        startSearch();
        stopRecognizerListening();
    }

    /**
     * Registers both receivers while the activity is in the foreground; onPause unregisters them.
     */
    @Override
    public void onResume() {
        super.onResume();
        lifecycleTag = "onResume";
        registerReceiver(stopRecognizerReceiver, new IntentFilter(this.stopRecognizerAction));
        try {
            registerReceiver(playbackReceiver, new IntentFilter(actionSongPlay));
        } catch (Exception ex) {
        }
    }

    /**
     * Feeds the level to the progress bar. A level of 2 or more resets the count; otherwise, on
     * the 81st straight quiet update (count already 80) listening stops. The count stays 80, so
     * each further quiet update repeats the stop until a louder one resets it.
     */
    @Override
    public void onRmsChanged(float rmsDb) {
        this.progressBar.setProgress((int) rmsDb);
        int counter;
        if (rmsDb >= 2.0f) {
            counter = 0;
        } else {
            counter = this.rmsCounter;
            // Stop after 80 quiet updates in a row
            if (counter == 80) {
                this.speechRecognizer.stopListening();
                releaseAudioFocus();
                return;
            }
            counter++;
        }
        this.rmsCounter = counter;
    }

    /**
     * Saves only the video id; onCreate reads it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoId", currentVideoId);
    }

    /**
     * Outside portrait, the player fills the height in immersive mode. It then checks permission
     * and the favourites list, and chooses among the offline state, a pending hand-cover voice
     * search, or icons matching whether HandCoverService runs.
     */
    @Override
    protected void onStart() {
        super.onStart();
        lifecycleTag = "onStart";
        // Any orientation other than portrait hides the action bar, goes immersive and lets the
        // player fill the height.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setVisibility(View.VISIBLE);
        } else {
            actionBar.setVisibility(View.GONE);
            enableImmersiveMode();
            ViewGroup.LayoutParams params = playerView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerView.setLayoutParams(params);
        }
        checkRecordPermission();
        commandMask.setVisibility(View.INVISIBLE);
        resetCounter = 0;
        isReady();
        loadLoveList();

        if (!isNetworkConnected()) {
            showButtonDialog(getString(R.string.strConnecNetwork), "", getString(R.string.strSetBF), "", "");
            noNetworkView.setVisibility(View.INVISIBLE);
            micOnIcon.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.INVISIBLE);
            handCoverFallback.setVisibility(View.INVISIBLE);
            ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_PROXIMITY);
            offlineIcon.setVisibility(View.VISIBLE);
        } else if (handCoverActive) {
            logButtonEvent(hcsAction, "");
            handCoverOn.setVisibility(View.INVISIBLE);
            handCoverOff.setVisibility(View.VISIBLE);
            requestAudioFocus();
            checkPackageInstalled(packageA);
            stopRecordMask.setVisibility(View.VISIBLE);
            startRegion.setVisibility(View.VISIBLE);
            nluRegion.setVisibility(View.INVISIBLE);
            sttRegion.setVisibility(View.VISIBLE);
            showCommandExample();
            startVoiceSearch();
        } else {
            if (HandCoverService.isRunning) {
                handCoverOn.setVisibility(View.INVISIBLE);
                handCoverOff.setVisibility(View.VISIBLE);
                micOnIcon.setVisibility(View.VISIBLE);
                handCoverFallback.setVisibility(View.INVISIBLE);
            } else {
                handCoverOn.setVisibility(View.VISIBLE);
                handCoverOff.setVisibility(View.INVISIBLE);
            }
        }
        resumeFlag = false;
        micRequested = false;
        carRequested = false;
        listRequested = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleTag = "onStop";
    }

    /**
     * Leaving the app during the silence window stops the proximity service and closes the
     * activity.
     */
    @Override
    public void onUserLeaveHint() {
        if (silenceActive) {
            showSmallToast(getString(R.string.tvMainA));
            stopHandCoverService();
            showSmallToast(getString(R.string.tvMainStatusOff));
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean windowFocused) {
        super.onWindowFocusChanged(windowFocused);
        isWindowFocused = windowFocused;
    }

    /**
     * Looks up cached track info for the word in the listen log, splitting it into id and artist
     * when it contains separator. A non-empty word then starts searchVideos on a new thread.
     */
    public void startSearch() {
        lookupTrackId = "";
        lookupArtist = "";
        this.listenLogDao = new ListenLogDao(getApplicationContext());
        if (this.listenLogDao.count() > 0) {
            String trackInfo = this.listenLogDao.findTrackInfo(searchWord);
            if (!TextUtils.isEmpty(trackInfo) && trackInfo.contains(this.separator)) {
                lookupTrackId = trackInfo.split(this.separator)[0];
                lookupArtist = trackInfo.split(this.separator)[1];
            }
        }
        String word = searchWord;
        if (!(word == "" || word == null || word.length() == 0)) {
            new Thread(this.searchRunnable).start();
        }
    }

    /**
     * Shows the no-song toast from any thread and clears the hand-cover flag while the service
     * runs.
     */
    public void showNoSongFound() {
        clearDisplay();
        showCustomToast(getString(R.string.strNoSongToPlay));
        resetHandCoverFlag();
    }

    /**
     * Shown when the hand-cover button is tapped on a device without a proximity sensor; its only
     * button dismisses it.
     */
    public void showHandCoverDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.strHCS_C));
        builder.setPositiveButton(getString(R.string.strYes), null);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setFocusableInTouchMode(false);
        positiveButton.setTextColor(getResources().getColor(R.color.colorWellcomeBtn));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
