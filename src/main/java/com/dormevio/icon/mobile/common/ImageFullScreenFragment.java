/*
 * Dialog fragment that shows one bitmap full screen and closes when either the image or the close
 * button is tapped. initialize supplies the bitmap and has to run before the view is created,
 * because onCreateView calls refreshScreen to draw it. Closing dismisses the keyboard, removes the
 * fragment in a committed transaction and then calls utilityService.removeTopFragment.
 */
package com.dormevio.icon.mobile.common;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dormevio.icon.mobile.R;

public class ImageFullScreenFragment extends DialogFragmentBase {

    private ImageView offenderPhotoImageView;
    private Button closeButton;
    private Bitmap bitmap;

    private boolean isLoaded = false;

    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeScreen();
        }
    };

    @Override
    public void closeScreen() {
        dismissKeyboard();

        // Remove the modal fragment
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
        utilityService.removeTopFragment();
    }
    /**
     * Returns this so the call can be chained after construction; a bitmap set after the view
     * exists only appears on the next refreshScreen.
     */
    public ImageFullScreenFragment initialize(Bitmap offenderImage) {
        this.bitmap = offenderImage;
        return this;
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.dialogFragmentStyle);

        View view = inflater.inflate(R.layout.offenderphotofullscreen, container, false);
        disableBackButton(view);

        offenderPhotoImageView = view.findViewById(R.id.offenderPhotoImageView);

        refreshScreen();
        offenderPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        // Action events
        closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(onCloseClickListener);

        // Set last, once both click listeners are attached, so isLoaded reports true only for a
        // fully wired view.
        isLoaded = true;

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void refreshScreen() {
        // Skips drawing when detached or when no bitmap was given; otherwise it relies on
        // onCreateView having already found the image view.
        if (getActivity() == null || bitmap == null) {
            return;
        }
        offenderPhotoImageView.setImageBitmap(bitmap);
    }

    @Override
    public void setLoaded(boolean flag) {
        isLoaded = flag;
    }
}
