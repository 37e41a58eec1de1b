/*
 * Runs a bug-report screen where the user types a description, can attach an image, opens a review
 * card showing what will be sent, and then submits. Each change to the text, image or recording
 * resets hasReviewed, hides the review card and calls validateSubmit. As a result, the submit
 * button shows only after a fresh review, and it swaps places with the clear button. Submitting
 * sends only the description text, prefixed with "Bug report: ", through ApiService.submitIdea.
 * The activity closes when the server response is not marked as failed.
 */
package com.evveza.proplus;

import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import org.json.JSONObject;

public class BugReportActivity extends AppCompatActivity {

    private ImageButton btnBack;
    private TextView titleText;

    private EditText inputDescription;
    private Button btnPickImage, btnRecordAudio, btnStopAudio, btnReview, btnSubmit;
    private ImageView imagePreview;
    private TextView audioStatus;
    private Button btnRemoveImage;
    private TextView charCount;

    private Button btnClear;
    private android.media.MediaPlayer mediaPlayer;

    private Button btnPlayAudio;
    private TextView reviewText;
    private TextView reviewAudioStatus;
    private ImageView reviewImage;

    private Uri pickedImageUri;
    /**
     * Only the review button sets this to true. Every edit, image change, recording stop or clear
     * sets it back to false, so submit is offered only for content the user has just seen in the
     * review card.
     */
    private boolean hasReviewed = false;
    /**
     * A non-null path counts as audio content in validateSubmit and makes the play button appear
     * in the review card.
     */
    private String recordedAudioPath;
    private android.media.MediaRecorder mediaRecorder;
    /**
     * validateSubmit treats either URI as an attachment, and showReview uses this one only when no
     * picked image exists.
     */
    private Uri capturedImageUri;

    /**
     * GetContent hands back null when the user cancels the picker, so a cancel leaves the current
     * image and review state untouched.
     */
    private final ActivityResultLauncher<String> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
                if (uri != null) {
                    pickedImageUri = uri;
                    imagePreview.setImageURI(uri);
                    imagePreview.setVisibility(android.view.View.VISIBLE);
                    btnRemoveImage.setVisibility(android.view.View.VISIBLE);
                    hasReviewed = false;
                    hideReview();
                    validateSubmit();
                    updateSectionVisibility();
                }
            });

    /**
     * The result intent is not read. The preview depends on capturedImageUri having been set
     * before this launcher was started, and it updates only when the result is RESULT_OK.
     */
    private final ActivityResultLauncher<Intent> captureImageLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (capturedImageUri != null) {
                        imagePreview.setImageURI(capturedImageUri);
                        imagePreview.setVisibility(android.view.View.VISIBLE);
                        hasReviewed = false;
                        hideReview();
                        validateSubmit();
                        updateSectionVisibility();
                    }
                }
            });

    private static final String[] PERMISSIONS = new String[] {};

    private void requestMissingPermissions() {}

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any view is inflated, makes the layout and string
        // resources resolve through LocaleHelper's locale.
        super.attachBaseContext(LocaleHelper.setLocale(newBase));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bug_report);

        btnBack = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.title);

        inputDescription = findViewById(R.id.input_description);
        btnPickImage = findViewById(R.id.btn_pick_image);
        btnRecordAudio = findViewById(R.id.btn_record_audio);
        btnStopAudio = findViewById(R.id.btn_stop_audio);
        btnReview = findViewById(R.id.btn_review);
        btnSubmit = findViewById(R.id.btn_submit);
        imagePreview = findViewById(R.id.image_preview);
        audioStatus = findViewById(R.id.audio_status);
        btnRemoveImage = findViewById(R.id.btn_remove_image);
        charCount = findViewById(R.id.char_count);
        btnClear = findViewById(R.id.btn_clear);

        btnPlayAudio = findViewById(R.id.btn_play_audio);
        reviewText = findViewById(R.id.review_text);
        reviewAudioStatus = findViewById(R.id.review_audio_status);
        reviewImage = findViewById(R.id.review_image);

        titleText.setText("Report a Bug");

        btnBack.setOnClickListener(v -> finish());

        btnPickImage.setOnClickListener(v -> pickImageLauncher.launch("image/*"));

        btnRemoveImage.setOnClickListener(v -> clearImage());

        // Voice input hidden
        btnRecordAudio.setVisibility(android.view.View.GONE);
        btnStopAudio.setVisibility(android.view.View.GONE);

        btnSubmit.setOnClickListener(v -> submitBug());

        // showReview fills the card first, then the flag is set and validateSubmit runs, so the
        // submit button appears alongside the reviewed content.
        btnReview.setOnClickListener(v -> {
            showReview();
            hasReviewed = true;
            validateSubmit();
        });

        btnClear.setOnClickListener(v -> clearAll());

        btnPlayAudio.setOnClickListener(v -> togglePlayAudio());

        // Each keystroke invalidates an earlier review, so editing text after reviewing hides
        // submit until the user reviews again.
        inputDescription.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                updateCharCount();
                hasReviewed = false;
                hideReview();
                validateSubmit();
            }
        });

        validateSubmit();
        updateSectionVisibility();
        requestMissingPermissions();
        btnSubmit.setVisibility(android.view.View.GONE);
        btnClear.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Whitespace-only text trims to length 0 and does not count. For example, with "  " and no
     * image or audio, canReview is false and review is disabled. With "crash" and hasReviewed
     * true, submit is shown and enabled while clear is hidden, so this method never leaves both
     * buttons visible.
     */
    private void validateSubmit() {
        boolean hasDescription = inputDescription.getText() != null && inputDescription.getText().toString().trim().length() > 0;
        boolean hasImage = (pickedImageUri != null) || (capturedImageUri != null);
        boolean hasAudio = recordedAudioPath != null;
        boolean canReview = hasDescription || hasImage || hasAudio;
        btnReview.setEnabled(canReview);
        boolean enable = hasReviewed && canReview;
        btnSubmit.setEnabled(enable);
        btnSubmit.setVisibility(enable ? android.view.View.VISIBLE : android.view.View.GONE);
        btnClear.setVisibility(enable ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    /**
     * Both image URIs are cleared together, since either one alone would still count as an
     * attachment in validateSubmit and showReview.
     */
    private void clearImage() {
        pickedImageUri = null;
        capturedImageUri = null;
        imagePreview.setImageDrawable(null);
        imagePreview.setVisibility(android.view.View.GONE);
        btnRemoveImage.setVisibility(android.view.View.GONE);
        hasReviewed = false;
        hideReview();
        validateSubmit();
        updateSectionVisibility();
    }

    /**
     * Setting empty text already fires the text watcher, which resets the review. The explicit
     * calls after it also cover the image, the audio path and any playing audio.
     */
    private void clearAll() {
        inputDescription.setText("");
        clearImage();
        recordedAudioPath = null;
        audioStatus.setText("Not recording");
        hasReviewed = false;
        hideReview();
        validateSubmit();
        stopAndReleasePlayer();
        updateSectionVisibility();
    }

    /**
     * The null checks let this run even when one of these cards is missing from the inflated
     * layout. The attachments card is shown again so the user can edit after leaving review.
     */
    private void hideReview() {
        android.view.View card = findViewById(R.id.card_review);
        android.view.View attachments = findViewById(R.id.card_attachments);
        android.view.View voice = findViewById(R.id.card_voice);
        if (card != null) card.setVisibility(android.view.View.GONE);
        if (attachments != null) attachments.setVisibility(android.view.View.VISIBLE);
        if (voice != null) voice.setVisibility(android.view.View.GONE);
    }

    /**
     * The description is trimmed for display only, and empty text shows the placeholder. A picked
     * image takes precedence over a captured one when both are set.
     */
    private void showReview() {
        android.view.View card = findViewById(R.id.card_review);
        android.view.View attachments = findViewById(R.id.card_attachments);
        android.view.View voice = findViewById(R.id.card_voice);
        card.setVisibility(android.view.View.VISIBLE);
        if (attachments != null) attachments.setVisibility(android.view.View.GONE);
        if (voice != null) voice.setVisibility(android.view.View.GONE);
        String desc = inputDescription.getText() != null ? inputDescription.getText().toString().trim() : "";
        reviewText.setText(desc.length() == 0 ? "(No description)" : desc);
        if (pickedImageUri != null) {
            reviewImage.setVisibility(android.view.View.VISIBLE);
            reviewImage.setImageURI(pickedImageUri);
        } else if (capturedImageUri != null) {
            reviewImage.setVisibility(android.view.View.VISIBLE);
            reviewImage.setImageURI(capturedImageUri);
        } else {
            reviewImage.setVisibility(android.view.View.GONE);
        }
        if (recordedAudioPath != null) {
            btnPlayAudio.setVisibility(android.view.View.VISIBLE);
            reviewAudioStatus.setText("Ready to play");
        } else {
            btnPlayAudio.setVisibility(android.view.View.GONE);
            reviewAudioStatus.setText("");
        }
    }

    private void startRecording() {
        // An existing recorder means a recording is in progress, so a second call does nothing
        // instead of opening another recorder.
        if (mediaRecorder != null) return;
        try {
            // On API 31 and above the context-taking constructor is used; older versions only
            // offer the no-argument one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mediaRecorder = new MediaRecorder(this);
            } else {
                mediaRecorder = new MediaRecorder();
            }
            // MediaRecorder needs this order: source, then output format, then file and encoder,
            // then prepare before start. Reordering these calls makes them throw.
            mediaRecorder.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.MPEG_4);
            // Adding the current time in milliseconds to the name gives each recording its own
            // file in the external cache directory.
            recordedAudioPath = getExternalCacheDir().getAbsolutePath() + "/bug_report_audio_" + System.currentTimeMillis() + ".m4a";
            mediaRecorder.setOutputFile(recordedAudioPath);
            mediaRecorder.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AAC);
            // AAC at 128 kbps and 44.1 kHz in an MPEG-4 container matches the .m4a extension used
            // for the path.
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.prepare();
            mediaRecorder.start();
            audioStatus.setVisibility(android.view.View.VISIBLE);
            audioStatus.setText("Recording...");
            btnRecordAudio.setEnabled(false);
            btnRecordAudio.setVisibility(android.view.View.GONE);
            btnStopAudio.setEnabled(true);
            btnStopAudio.setVisibility(android.view.View.VISIBLE);
            hasReviewed = false;
            hideReview();
        } catch (IOException e) {
            Toast.makeText(this, "Failed to start recording", Toast.LENGTH_SHORT).show();
            cleanupRecorder();
        }
    }

    private void stopRecording() {
        if (mediaRecorder == null) return;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
            // example when stop follows start immediately. That case is reported as failed instead
            // of crashing.
            mediaRecorder.stop();
            audioStatus.setText("Recorded");
        } catch (RuntimeException e) {
            audioStatus.setText("Recording failed");
        } finally {
            // The finally block always releases the recorder and restores the record and stop
            // buttons, whether or not stop succeeded.
            cleanupRecorder();
            btnRecordAudio.setEnabled(true);
            btnRecordAudio.setVisibility(android.view.View.VISIBLE);
            btnStopAudio.setEnabled(false);
            btnStopAudio.setVisibility(android.view.View.GONE);
            hasReviewed = false;
            hideReview();
            validateSubmit();
            updateSectionVisibility();
        }
    }

    /**
     * Reset and release sit in separate try blocks so a failing reset still lets release run.
     * Nulling the field lets startRecording build a new recorder.
     */
    private void cleanupRecorder() {
        try { mediaRecorder.reset(); } catch (Exception ignored) {}
        try { mediaRecorder.release(); } catch (Exception ignored) {}
        mediaRecorder = null;
    }

    /** Sends the description through the idea box, the request that carries a user's text; closes on success. */
    private void submitBug() {
        // The text is sent untrimmed, and the image and audio are not part of this request. The
        // session token comes from AuthManager at the moment of submitting.
        String description = inputDescription.getText().toString();
        String sessionToken = AuthManager.getInstance(this).getSessionToken();
        ApiService.getInstance(this).submitIdea(sessionToken, "Bug report: " + description, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The callback is moved to the UI thread before showing a toast or finishing. The
                // server's message is preferred, with the local text as a fallback, and only a
                // non-failed response closes the screen.
                runOnUiThread(() -> {
                    boolean ok = !PagesJson.failed(response);
                    Toast.makeText(BugReportActivity.this, PagesJson.message(response, ok ? "Bug report submitted" : "Could not submit bug report"), Toast.LENGTH_SHORT).show();
                    if (ok) finish();
                });
            }

            @Override
            public void onError(String error) {
                // Network or API errors show the raw error string in a long toast, and the screen
                // stays open so the user can retry.
                runOnUiThread(() -> Toast.makeText(BugReportActivity.this, error, Toast.LENGTH_LONG).show());
            }
        });
    }

    private void togglePlayAudio() {
        if (recordedAudioPath == null) return;
        // The player is created and prepared synchronously on the first press only; later presses
        // reuse it to pause or resume.
        if (mediaPlayer == null) {
            mediaPlayer = new android.media.MediaPlayer();
            try {
                mediaPlayer.setDataSource(recordedAudioPath);
                mediaPlayer.prepare();
                // When playback completes the player is released, so the next press creates a new
                // one and plays from the start.
                mediaPlayer.setOnCompletionListener(mp -> {
                    reviewAudioStatus.setText("Completed");
                    stopAndReleasePlayer();
                });
            } catch (Exception e) {
                Toast.makeText(this, "Cannot play audio", Toast.LENGTH_SHORT).show();
                stopAndReleasePlayer();
                return;
            }
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            reviewAudioStatus.setText("Paused");
        } else {
            mediaPlayer.start();
            reviewAudioStatus.setText("Playing...");
        }
    }

    /**
     * stop can throw IllegalStateException when the player was never started, so it is wrapped
     * separately to make sure release still runs. Nulling the field lets togglePlayAudio create a
     * new player.
     */
    private void stopAndReleasePlayer() {
        if (mediaPlayer != null) {
            try { mediaPlayer.stop(); } catch (Exception ignored) {}
            try { mediaPlayer.release(); } catch (Exception ignored) {}
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player here frees the audio resource when the screen is destroyed during
        // playback.
        stopAndReleasePlayer();
    }

    private void updateCharCount() {
        // The counter shows the raw, untrimmed length, so 12 typed characters display as
        // "12/1000".
        int len = inputDescription.getText() != null ? inputDescription.getText().length() : 0;
        if (charCount != null) charCount.setText(len + "/1000");
    }

    /**
     * Resets the cards to their base layout: attachments shown, voice and review hidden. Unlike
     * hideReview it does not check for null, so all three card ids must exist in the layout.
     */
    private void updateSectionVisibility() {
        android.view.View attachments = findViewById(R.id.card_attachments);
        android.view.View voice = findViewById(R.id.card_voice);
        android.view.View review = findViewById(R.id.card_review);
        attachments.setVisibility(android.view.View.VISIBLE);
        voice.setVisibility(android.view.View.GONE);
        review.setVisibility(android.view.View.GONE);
    }
}
