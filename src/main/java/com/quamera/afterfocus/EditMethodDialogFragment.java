/*
 * The dialog keeps the chosen method as one of the strings "smart", "manual" or "ai" and hands it
 * to OnMethodSelectedListener when Next is pressed. The fragment handles all four button clicks
 * itself. The method buttons update the selected states and the visibility of the checkbox, and
 * Next may save the choice before dismissing the dialog.
 */
package com.quamera.afterfocus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.quamera.afterfocus.data.AppSettings;

/**
 * Dialog fragment for selecting 'Smart', 'Manual' or 'AI' for editing input image.
 */
public class EditMethodDialogFragment extends BaseDialogFragment implements
        View.OnClickListener {

    private Button smartButton;
    private Button manualButton;
    private Button aiButton;
    private CheckBox doNotShowAgainBox;
    private OnMethodSelectedListener listener;
    private String selectedMethod;

    public EditMethodDialogFragment(OnMethodSelectedListener l) {
        listener = l;

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.frameless_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_method_popup, container);
        // Back presses and touches outside the dialog cannot close it; the only dismiss call in
        // this class is under Next.
        setCancelable(false);

        smartButton = v.findViewById(R.id.smart);
        manualButton = v.findViewById(R.id.manual);
        aiButton = v.findViewById(R.id.ai);
        doNotShowAgainBox = v.findViewById(R.id.do_not_show_again);

        smartButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        aiButton.setOnClickListener(this);
        v.findViewById(R.id.next).setOnClickListener(this);

        // Simulating a click on Smart makes it the default, so selectedMethod is already set if
        // Next is pressed right away.
        onClick(smartButton);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.smart: {
            smartButton.setSelected(true);
            manualButton.setSelected(false);
            aiButton.setSelected(false);
            doNotShowAgainBox.setVisibility(View.VISIBLE);

            selectedMethod = "smart";
            break;
        }
        case R.id.manual: {
            smartButton.setSelected(false);
            manualButton.setSelected(true);
            aiButton.setSelected(false);
            doNotShowAgainBox.setVisibility(View.VISIBLE);

            selectedMethod = "manual";
            break;
        }
        case R.id.ai: {
            smartButton.setSelected(false);
            manualButton.setSelected(false);
            aiButton.setSelected(true);
            // The AI choice cannot be remembered, so the checkbox is hidden. A box that is already
            // checked stays checked, but the test at Next ignores it for "ai".
            doNotShowAgainBox.setVisibility(View.INVISIBLE);

            selectedMethod = "ai";
            break;
        }
        case R.id.next: {
            if (doNotShowAgainBox.isChecked() && !selectedMethod.equals("ai")) {
                // Only "smart" or "manual" reach this point; the choice is stored under setting 9.
                AppSettings.getInstance(requireActivity().getApplicationContext()).setString(9, selectedMethod);
            }

            dismiss();

            // The listener is called after dismiss(), with the final selection.
            listener.onMethodSelected(selectedMethod);
            break;
        }
        }
    }
}
