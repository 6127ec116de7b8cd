/*
 * Loads consent texts for several languages from a remote XML file, shows the chosen one, and can
 * stream a matching audio recording. When the user accepts, it returns the chosen label and the
 * Base64 of the displayed text to the caller. onCreate starts ConsentLoader, which fills
 * consentTexts and the sorted languages array off the UI thread and then binds them to the
 * spinner. Picking a language releases any player, shows that text and derives audioLanguage.
 * togglePlayback streams that audio while a ProgressUpdater thread drives the seek bar. The
 * playing and playerReleased flags are shared by every path that touches the player, so each path
 * must leave them consistent.
 */
package com.dalvetix.esignpdf.postlogin.views;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.dalvetix.esignpdf.R;
import com.dalvetix.esignpdf.helper.EsignUtils;
import com.dalvetix.esignpdf.helper.networkutils.NetworkUtils;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AadhaarConsent extends AppCompatActivity {

    /**
     * Maps each spinner label to its consent text. ConsentLoader fills it on a background thread,
     * and the UI thread reads it only after onPostExecute has bound the spinner.
     */
    public final Map<String, String> consentTexts = new HashMap<>();
    /**
     * language holds the selected label, or an empty string for a blank or "Not available" entry.
     * audioLanguage is the file name of the MP3 to stream. localLanguage and consentText are also
     * overwritten by the loader for each XML node.
     */
    public String localLanguage, language, consentText, audioLanguage;
    /**
     * Sorted spinner labels, whose positions match spinner positions. The array starts empty, so
     * an index is meaningful only after a successful load.
     */
    public String languages[] = new String[0];
    public Spinner languageSpinner;
    public NestedScrollView scrollView;
    public ProgressBar loadingBar;
    public SeekBar seekBar;
    public AppCompatTextView consentView;
    public MediaPlayer mediaPlayer;
    public ProgressUpdater progressUpdater = null;
    /**
     * playing is true from the moment preparation starts, so a second tap takes the stop branch.
     * playerReleased tells togglePlayback that mediaPlayer was released and a new instance is
     * needed.
     */
    public boolean playing = false, playerReleased = false;



    /**
     * Runs once the player reports it is prepared. It starts a new thread for the ProgressUpdater
     * that togglePlayback created just before prepareAsync().
     */
    private void startPlayback(MediaPlayer mediaPlayer)  {
        this.mediaPlayer.start();
        new Thread(progressUpdater).start();
    }

    /**
     * Runs when the stream ends or fails. It leaves the same state as pressing stop (play icon,
     * progress thread stopped, bar at zero, player released), so the next tap builds a new player.
     */
    private void onPlaybackCompleted(AppCompatImageView playImage, MediaPlayer mediaPlayer) {
        playImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_consent, null));
        if (progressUpdater != null) {
            progressUpdater.stop2();
        }
        seekBar.setProgress(0);
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        playing = false;
        playerReleased = true;
    }

    /**
     * The stop branch releases the player. The play branch needs a network connection; it reuses
     * or recreates the player and points it at the URL. For example, audioLanguage "English" gives
     * a URL ending in "AudioFiles//English.mp3".
     */
    private void togglePlayback(AppCompatImageView v, View view) {

        if (playing) {
            v.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_consent, null));
            if (progressUpdater != null) {
                progressUpdater.stop2();
            }
            seekBar.setProgress(0);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playing = false;
            playerReleased = true;
        } else {
            try {
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    v.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_stop_consent, null));
                    // A released MediaPlayer cannot be reused, so one is created here. Only the
                    // instance made in onCreate is reused, and only on the first play.
                    if (playerReleased) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    }
                    mediaPlayer.setDataSource(getString(R.string.consent_resources_url) + "AadhaarConsent/AudioFiles//" + audioLanguage + ".mp3");
                    // A new updater is needed for each playback because a stopped one keeps its
                    // flag set and its loop would exit at once.
                    progressUpdater = new ProgressUpdater();
                    // prepareAsync() returns at once and startPlayback runs when the stream is
                    // ready. A stream failure ends in the completion listener.
                    mediaPlayer.prepareAsync();
                    playing = true;
                } else {
                    EsignUtils.showDarkToast(AadhaarConsent.this, getResources().getString(R.string.msg_connect_to_internet));
                }
            } catch (IOException e) {
                // A player left in the error state cannot take a new data source.
                mediaPlayer.release();
                mediaPlayer = null;
                playerReleased = true;
                EsignUtils.showDarkToast(AadhaarConsent.this, getResources().getString(R.string.msg_exception));
            }
        }

        // Listeners are attached on every tap because a newly created player has none. After the
        // stop branch mediaPlayer is null, so nothing is attached.
        if (mediaPlayer != null) {
            // Mediaplayer callbacks and listeners.
            mediaPlayer.setOnBufferingUpdateListener(this::onBufferingUpdate);
            mediaPlayer.setOnPreparedListener(this::startPlayback);
            mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(v, mp));
        }
    }

    /**
     * Returns RESULT_OK with the selected label under "key" and, under "consentBase64", the UTF-8
     * bytes of the trimmed text on screen, encoded in Base64. What is returned is exactly what the
     * user was shown.
     */
    private void acceptConsent(View view) {
        if (progressUpdater != null) {
            progressUpdater.stop2();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        playing = false;
        playerReleased = false;
        Intent intent = new Intent();
        intent.putExtra("key", language);
        intent.putExtra("consentBase64", EsignUtils.toBase64String(consentView.getText().toString().trim().getBytes(StandardCharsets.UTF_8)));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * i is the buffered percentage, on the same 0–100 scale that ProgressUpdater writes to the
     * primary progress.
     */
    private void onBufferingUpdate(MediaPlayer mp, int i) {
        seekBar.setSecondaryProgress(i);
    }

    /**
     * Stops audio and returns RESULT_CANCELED with an empty intent, so the caller receives no
     * language or consent text.
     */
    @Override
    public void onBackPressed() {
        if (progressUpdater != null) {
            progressUpdater.stop2();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        playing = false;
        playerReleased = false;
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Runs on its own thread and polls the current player about every 10 ms while it is playing,
     * mapping position to a 0–100 value on the seek bar. It loops until stop2 sets the flag.
     */
    public class ProgressUpdater implements Runnable {

        public AtomicBoolean stopRequested = new AtomicBoolean(false);

        @Override
        public void run() {
            while (!stopRequested.get()) {
                // The field is read once into a local so that a release on the UI thread cannot
                // turn the reference null between the check and the calls.
                MediaPlayer player = mediaPlayer;
                if (player != null) {
                    try {
                        if (player.isPlaying()) {
                            // Position over duration, times 100. For example, 30000 ms into a
                            // 120000 ms track gives 0.25 × 100 = 25.
                            seekBar.setProgress((int) (((double) player.getCurrentPosition() / (double) player.getDuration()) * 100));
                            try {
                                Thread.sleep(10);
                            } catch (Exception e) {
                                EsignUtils.showDarkToast(AadhaarConsent.this, getResources().getString(R.string.msg_exception));
                            }
                        }
                    } catch (IllegalStateException e) {
                        // The UI thread released this player; stop2() ends the loop.
                    }
                }
            }
        }

        public void stop2() {
            // This only requests a stop. The loop sees the flag at its next check, so one more
            // update may still happen.
            stopRequested.set(true);
        }

    }

    /**
     * Downloads consent.xml, builds consentTexts and languages in doInBackground, then shows them
     * on the UI thread. Any exception during fetch or parse yields "Error" and no spinner items.
     */
    public class ConsentLoader extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                URL consentXML = new URL(getString(R.string.consent_resources_url) + "aadhaarconsent/consent.xml");
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(consentXML.openStream());
                // Every Consent element needs both a LocalLanguage and a Language attribute. If
                // one is missing, getNamedItem returns null, and the resulting exception fails the
                // whole load through the catch below.
                NodeList nodeList = doc.getDocumentElement().getElementsByTagName("Consent");
                for (int temp = 0; temp < nodeList.getLength(); temp++) {
                    Node node = nodeList.item(temp);
                    localLanguage = node.getAttributes().getNamedItem("LocalLanguage").getNodeValue();
                    language = node.getAttributes().getNamedItem("Language").getNodeValue();
                    consentText = node.getTextContent();
                    // Every "#PURPOSE#" in the text becomes "e-Sign".
                    consentText = consentText.replaceAll("#PURPOSE#", "e-Sign");
                    // Language "English" keys as "English". Language "Marathi" with LocalLanguage
                    // "X" keys as "Marathi (X)". A later node with the same label replaces the
                    // earlier text.
                    if (language.equalsIgnoreCase("English")) {
                        consentTexts.put(language, consentText);
                    } else {
                        consentTexts.put(language + " (" + localLanguage + ")", consentText);
                    }
                    // The array is rebuilt after each node. TreeMap sorts the labels in
                    // case-sensitive String order, so the last pass leaves languages sorted and
                    // without duplicates.
                    Map<String, String> sortedConsentTexts = new TreeMap<>(consentTexts);
                    Set<String> set = sortedConsentTexts.keySet();
                    List<String> list = new ArrayList<>(set);
                    languages = list.toArray(new String[0]);
                }
                return "Success";
            } catch (Exception e) {
                return "Error";
            }
        }

        @Override
        public void onPostExecute(String s) {
            loadingBar.setVisibility(View.GONE);
            // The scroll view is revealed only on success. On error the screen shows just the
            // toast and a hidden loading bar.
            if (s.equalsIgnoreCase("Success")) {
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(AadhaarConsent.this, android.R.layout.simple_spinner_item, languages);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                languageSpinner.setAdapter(arrayAdapter);
                EsignUtils.selectSpinnerItem(languageSpinner, "English");
                scrollView.setVisibility(View.VISIBLE);
            } else {
                EsignUtils.showDarkToast(AadhaarConsent.this, getResources().getString(R.string.msg_server_error));
            }
        }
    }

    /**
     * Finds the views, starts the loader, creates the first player and installs listeners. An
     * exception anywhere in setup shows a toast and leaves the later steps undone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhaar_consent);
        try {
            /*Toolbar*/
            Toolbar toolbar = findViewById(R.id.toolbar_aadhaar_consent);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                AppCompatTextView title = findViewById(R.id.tv_toolbar_title);
                title.setText("Aadhaar Consent");
            }
            loadingBar = findViewById(R.id.pb_aadhaar_consent);
            scrollView = findViewById(R.id.nsv_aadhaar_consent);
            languageSpinner = findViewById(R.id.spinner_cac_consent_language);
            AppCompatImageView play = findViewById(R.id.iv_cac_consent_play_stop);
            seekBar = findViewById(R.id.consent_seek_bar);
            consentView = findViewById(R.id.tv_cac_consent_text);
            Button accept = findViewById(R.id.btn_cac_accept_consent);

            // The loader runs concurrently with the rest of onCreate. The spinner has no items,
            // and so no selections, until onPostExecute sets its adapter.
            new ConsentLoader().execute();

            // First player. playerReleased is false, so the first play uses this instance unless
            // a language selection releases it first.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    play.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_consent, null));
                    if (progressUpdater != null) {
                        progressUpdater.stop2();
                    }
                    seekBar.setProgress(0);
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        playing = false;
                        playerReleased = true;
                        play.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_consent, null));
                    }
                    // A blank or "Not available" entry clears the text and language but leaves
                    // audioLanguage at its previous value.
                    if (languages[position].equalsIgnoreCase("") || languages[position].equalsIgnoreCase("Not available")) {
                        consentView.setText("");
                        consentText = "";
                        language = "";
                    } else {
                        consentView.setText(consentTexts.get(languages[position]));
                        consentText = consentTexts.get(languages[position]);
                        language = languages[position];
                        // For a label such as "Marathi (X)", the text before the first space,
                        // "Marathi", becomes the audio file name. If the Language part itself
                        // contains a space, only its first word is kept.
                        if (language.contains("(")) {
                            audioLanguage = language.substring(0, language.indexOf(" "));
                        } else {
                            audioLanguage = language;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            play.setOnClickListener(v -> togglePlayback(play, v));
            accept.setOnClickListener(this::acceptConsent);
        } catch (Exception e) {
            EsignUtils.showDarkToast(AadhaarConsent.this, getResources().getString(R.string.msg_exception));
        }
    }

    /**
     * Releases the player whether or not it is playing, then sets RESULT_CANCELED and finishes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressUpdater != null) {
            progressUpdater.stop2();
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playing = false;
        playerReleased = false;
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it also stops audio and returns
        // RESULT_CANCELED.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
