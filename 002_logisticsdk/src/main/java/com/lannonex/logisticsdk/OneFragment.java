package com.lannonex.logisticsdk;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Screen where an AWB number is typed or scanned before moving on to payment options. It forwards
 * the launching intent's extras in a bundle.
 */
public class OneFragment extends Fragment {


    String addlParam1, addlParam2;

    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    ImageView camera;
    /**
     * Holds the instance whose view was created last, and getInstance returns it. It is null
     * before the first onCreateView.
     */
    public static OneFragment oneFragment;
    private EditText awb;
    private Button buttonProceed;

    FragmentActivity activity;
    Intent intent;
    Bundle bundle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        awb = (EditText) view.findViewById(R.id.awbNumber);
        buttonProceed = (Button) view.findViewById(R.id.buttonProceed);
        camera = (ImageView) view.findViewById(R.id.camera);
        activity = getActivity();
        intent = activity.getIntent();
        bundle = new Bundle();
        oneFragment = this;
        // This captures only the field's initial text. The current text is written again just
        // before PaymentOptionsFragment is attached.
        bundle.putSerializable("awbNumber", String.valueOf(awb.getText()
                .toString()));
        // deviceID is always copied, so a missing extra becomes the text "null". The extras below
        // are copied only when present.
        bundle.putSerializable("deviceID",
                String.valueOf(intent.getSerializableExtra("deviceID")));
        if (intent.getSerializableExtra("PaymentType") != null) {
            bundle.putSerializable("PaymentType",
                    String.valueOf(intent.getSerializableExtra("PaymentType")));

        }
        if (intent.getSerializableExtra("addlParam1") != null) {
            bundle.putSerializable("addlParam1",
                    String.valueOf(intent.getSerializableExtra("addlParam1")));
            addlParam1 = String.valueOf(intent
                    .getSerializableExtra("addlParam1"));
        }

        if (intent.getSerializableExtra("addlParam2") != null) {
            bundle.putSerializable("addlParam2",
                    String.valueOf(intent.getSerializableExtra("addlParam2")));
            addlParam2 = String.valueOf(intent
                    .getSerializableExtra("addlParam2"));
        }
        if (intent.getSerializableExtra("paymentInstID") != null) {
            bundle.putSerializable("paymentInstID",
                    String.valueOf(intent.getSerializableExtra("paymentInstID")));
        }
        if (intent.getSerializableExtra("TransFrom") != null) {
            bundle.putSerializable("TransFrom",
                    String.valueOf(intent.getSerializableExtra("TransFrom")));
        }



        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithAwbNo();
            }
        });
        return view;
    }

    public static OneFragment getInstance() {
        return oneFragment;
    }

    public void setAwnNumber(String awbNo) {
        awb.setText(awbNo);
    }

    private void payWithAwbNo() {
        // Only a truly empty field is rejected. Whitespace alone passes.
        if (awb.getText().toString().isEmpty()) {
            Toast.makeText(getContext(),"Please Enter AWB Number",Toast.LENGTH_SHORT).show();
        } else {
            goForAttachPaymentOptionFrgment();
        }
    }

    private void openCamera() {
        // Request code 100 is answered through the host activity. This method starts the scanner
        // only when permission is already held, so after a grant it has to be called again.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns true after the user has denied the permission once without choosing not to
            // be asked again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {

                //Message box explaining the needed permission
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle("Need Camera Access Permission");
                alertBuilder.setMessage("This app needs camera access permission");
                alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
                    }
                });
                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
                alertBuilder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
            }
        } else {
            //permission to access camera granted
            proceedAfterPermission();

        }


    }

    private void proceedAfterPermission() {
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        // Request code 1 delivers the scan result to this fragment's onActivityResult.
        startActivityForResult(intent, 1);
    }


    private void goForAttachPaymentOptionFrgment() {
        Fragment fragment = new PaymentOptionsFragment();
        bundle.putSerializable("awbNumber", String.valueOf(awb.getText()
                .toString()));
        fragment.setArguments(bundle);
        attachPaymentOptionFrgment(fragment);
    }

    private void attachPaymentOptionFrgment(Fragment fragment) {
        // replace swaps out whatever is in R.id.fragId, and nothing is added to the back stack, so
        // Back does not return to this screen. The commit runs asynchronously and throws
        // IllegalStateException if the activity state was already saved.
        mFragmentManager = getFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragId, fragment);
        mFragmentTransaction.commit();
    }
}
