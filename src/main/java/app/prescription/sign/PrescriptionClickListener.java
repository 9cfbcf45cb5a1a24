/*
 * Handles a click in a prescription bottom sheet by passing the held prescription to the
 * presenter's success or failure callback, as chosen by mode, and then dismissing the dialog.
 */
package app.prescription.sign;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import br.com.brirebex.sauver.model.firebase.firestore.Prescription;

public final class PrescriptionClickListener implements View.OnClickListener {
    // Selects which callback the click invokes: 0 -> onSuccess, 1 -> onFailure.
    public final int mode;

    /**
     * Arguments are stored untyped and cast only on click, so a presenter, prescription or dialog
     * of the wrong type fails then with a ClassCastException.
     */
    public PrescriptionClickListener(int mode, Object presenter, Object prescription, Object dialog) {
        this.mode = mode;

        this.presenter = presenter;
        this.prescription = prescription;
        this.dialog = dialog;
    }

    public final Object presenter;
    public final Object prescription;
    public final Object dialog;


    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                ((PrescriptionCallback) this.presenter).onSuccess((Prescription) this.prescription);
                ((BottomSheetDialog) this.dialog).dismiss();
                return;
            }
            case 1: {
                ((PrescriptionCallback) this.presenter).onFailure((Prescription) this.prescription);
                ((BottomSheetDialog) this.dialog).dismiss();
                return;
            }
            default:
                // Any mode other than 0 or 1 ends the click with a NullPointerException.
                throw null;
        }
    }
}
