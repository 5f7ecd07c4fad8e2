package com.alnora.yndl.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.yndl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

    @Test
    public void showsTitleMessageAndDefaultButtonNameAndRunsTheClickListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setTitle("Summer Palace");
        dialog.setMessage("Download the guide?");
        dialog.setNegativeName((CharSequence) null);
        final boolean[] clicked = {false};
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        dialog.show();

        assertEquals("Summer Palace", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Download the guide?", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        Button negative = (Button) dialog.findViewById(R.id.dialog_negative_button);
        assertEquals(activity.getString(R.string.text_dialog_cancle), negative.getText().toString());
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
