package com.soldevel.common.util;

import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.soldevel.common.widget.CheckableImageButton;

/**
 * Edit field helpers.
 */
public class EditUtil {

    /**
     * Shows a hidden password or hides a shown one, keeps the cursor where it was, and checks the
     * toggle while the password shows.
     *
     * @param skipAnimation true: the toggle's drawable jumps to its new state
     */
    public static void passwordVisibilityToggleRequested(CheckableImageButton toggle, EditText editText,
                                                         boolean skipAnimation) {
        int selection = editText.getSelectionEnd();
        boolean show = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
        editText.setTransformationMethod(show ? null : PasswordTransformationMethod.getInstance());
        toggle.setChecked(show);
        if (skipAnimation) {
            toggle.jumpDrawablesToCurrentState();
        }
        editText.setSelection(selection);
    }
}
