/*
 * Lets the user draw on a flashcard's scratch pad and keeps the result. newInstance packs the
 * flashcard state and a save flag into the arguments. onCreate and onCreateView read them and give
 * DrawView the stored drawing before it is laid out. DrawView collects finger strokes in its own
 * bitmap and raises a changed flag, which onDismiss checks before saveDrawing writes the bitmap
 * and marks the state for upload.
 */
package com.qualadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.FlashcardState;

import java.io.File;

/**
 * Scratch pad of a flashcard: a full-screen canvas drawn on with a finger. It starts from the
 * drawing kept on the device (or the downloaded uploaded one) and, once changed, is saved on close
 * as the flashcard state's drawing: a PNG in the image directory named like a downloaded image of
 * getLocalImageUrl(), with the state marked for upload (and saved, if asked).
 */
public class DrawDialogFragment extends DialogFragment {
    private static final String ARGS_FLASHCARD_STATE = "args_flashcard_state";
    /**
     * Read only in saveDrawing, to decide whether a successful write also starts the state task.
     */
    private static final String ARGS_SAVE_STATE = "args_save_state";

    /**
     * Read from the arguments in onCreate, so it is set before onCreateView uses it.
     */
    private FlashcardState mFlashcardState;
    /**
     * Stays null until onCreateView runs, which is why onDismiss checks it before reading the
     * changed flag.
     */
    private DrawView mDrawView;

    public static DrawDialogFragment newInstance(@NonNull FlashcardState flashcardState, boolean saveState) {
        DrawDialogFragment fragment = new DrawDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGS_FLASHCARD_STATE, flashcardState);
        arguments.putBoolean(ARGS_SAVE_STATE, saveState);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog window is created, so the app theme applies to it.
        setStyle(STYLE_NORMAL, R.style.AppTheme);
        mFlashcardState = requireArguments().getParcelable(ARGS_FLASHCARD_STATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_draw, container, false);
        mDrawView = view.findViewById(R.id.draw_view);
        // Prefers the drawing kept under the local image url and falls back to the uploaded image
        // url only if there is none; with neither, the pad starts blank.
        String path = Utils.getImagePathIfExists(requireContext(), mFlashcardState.getLocalImageUrl(), false);
        if (path == null) {
            path = Utils.getImagePathIfExists(requireContext(), mFlashcardState.getImageUrl(), false);
        }
        if (path != null) {
            // Set before layout, so the first onSizeChanged can copy it onto the working bitmap.
            mDrawView.mInitialBitmap = BitmapFactory.decodeFile(path);
        }
        view.findViewById(R.id.btn_clear).setOnClickListener(v -> mDrawView.clear());
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only an edited pad is written. Resetting the flag afterwards keeps a second dismiss call
        // from writing the same bitmap again.
        if (mDrawView != null && mDrawView.mChanged) {
            saveDrawing(requireContext(), mDrawView.mBitmap);
            mDrawView.mChanged = false;
        }
    }

    private void saveDrawing(@NonNull Context context, @NonNull Bitmap bitmap) {
        File directory = Utils.getExternalStorageImageDirectory(context);
        // Without a directory or write access, the drawing is only logged and dropped, and the
        // state is not marked for upload.
        if (directory == null || !Utils.canWriteToExternalStorage()) {
            Debug.w("No image directory");
            return;
        }
        // Every save for this flashcard state overwrites the same file, named by the SHA-1 of its
        // local image url.
        String path = new File(directory, Utils.SHA1(mFlashcardState.getLocalImageUrl())).getPath();
        // The state is flagged for upload only when the write succeeds, and the state task runs
        // only if newInstance was given saveState true.
        if (Utils.saveImage(bitmap, path)) {
            mFlashcardState.setImageToUpload(true);
            if (requireArguments().getBoolean(ARGS_SAVE_STATE)) {
                AssetFactory.getInstance(context).startStateTask(mFlashcardState);
            }
        }
    }

    /**
     * Canvas that keeps the finger's strokes in a bitmap.
     */
    public static class DrawView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        /**
         * The drawing to start from; the first onSizeChanged copies it into mBitmap, and it is not
         * read again after that.
         */
        private Bitmap mInitialBitmap;
        /**
         * Working bitmap the size of the view that holds every finished stroke; mCanvas draws into
         * it.
         */
        private Bitmap mBitmap;
        private Canvas mCanvas;
        /**
         * Set by a finished stroke or by clear; read and reset by onDismiss.
         */
        private boolean mChanged;

        public DrawView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            // The stroke is 4 density-independent pixels wide: at a density of 2.0 that is 8
            // pixels.
            mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            // The first layout carries over the initial drawing, and later resizes carry over the
            // current bitmap. It is drawn unscaled at the top-left, so a smaller view crops it and
            // a larger one leaves the rest transparent.
            Bitmap previous = mBitmap != null ? mBitmap : mInitialBitmap;
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            if (previous != null) {
                mCanvas.drawBitmap(previous, 0, 0, null);
            }
        }

        void clear() {
            // Erases to transparent and keeps the bitmap, so later strokes still have a canvas.
            // Clearing counts as a change, so an emptied pad is saved as well.
            mBitmap.eraseColor(Color.TRANSPARENT);
            mChanged = true;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The unfinished stroke is drawn over the stored bitmap on each frame, so it shows
            // while the finger moves, before ACTION_UP commits it.
            canvas.drawBitmap(mBitmap, 0, 0, null);
            canvas.drawPath(mPath, mPaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The action is not masked, so pointer-down and pointer-up events from extra fingers
            // fall to the default case.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPath.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPath.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(event.getX(), event.getY());
                    // Commits the stroke into the bitmap, then empties the path so onDraw does not
                    // paint it a second time.
                    mCanvas.drawPath(mPath, mPaint);
                    mPath.reset();
                    mChanged = true;
                    break;
                default:
                    // Other actions, such as ACTION_CANCEL, change nothing and are reported as
                    // unhandled.
                    return false;
            }
            // Redraws after each handled event so the line follows the finger.
            invalidate();
            return true;
        }
    }
}
