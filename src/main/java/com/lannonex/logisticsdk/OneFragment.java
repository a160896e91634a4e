/*
 * Collects an AWB number, which the user either types or sets through setAwnNumber, for example
 * from the scanner. Once the field is not empty, the proceed button swaps a PaymentOptionsFragment
 * into container R.id.fragId. That fragment gets the number together with the payment extras
 * copied from the host activity's intent. The camera icon checks the CAMERA permission, shows a
 * rationale dialog if one is due, and requests the permission or opens ScannerActivity for a
 * result. onCreateView stores the instance in a static field, so other code can reach the live
 * fragment through getInstance.
 */
package com.lannonex.logisticsdk;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class OneFragment extends Fragment {

    private FragmentTransaction mFragmentTransaction;
    private FragmentManager mFragmentManager;
    private EditText awb;
    private Button buttonProceed;
    ImageView camera;
    FragmentActivity activity;
    Intent intent;
    Bundle bundle;
    String addlParam1,addlParam2;
    /**
     * Holds the instance whose view was created most recently; it stays null until the first
     * onCreateView.
     */
    public static OneFragment oneFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_one, container, false);
        awb = (EditText) view.findViewById(R.id.awbNumber);
        buttonProceed = (Button  ) view.findViewById(R.id.buttonProceed);
        camera=(ImageView) view.findViewById(R.id.camera);
        activity=getActivity();

        // The extras are read from the host activity's intent, not from this fragment's arguments.
        // The host must therefore have been started with them.
        intent = getActivity().getIntent();
        bundle = new Bundle();
        oneFragment=OneFragment.this;

        // At this point the field is usually still empty. goForAttachPaymentOptionFrgment
        // overwrites this entry with the text entered by then.
        bundle.putSerializable("awbNumber", String.valueOf(awb.getText().toString()));
        // Copied unchanged with no prefix added; a missing deviceID becomes the text "null".
        bundle.putSerializable("deviceID", String.valueOf(intent.getSerializableExtra("deviceID")));

        if(intent.getSerializableExtra("PaymentType")!=null) {
            bundle.putSerializable("PaymentType", String.valueOf(intent.getSerializableExtra("PaymentType")));
        }

        // Each optional extra is copied only when present. The two additional parameters are also
        // kept in fields.
        if(intent.getSerializableExtra("addlParam1")!=null) {
            bundle.putSerializable("addlParam1", String.valueOf(intent.getSerializableExtra("addlParam1")));
            addlParam1=String.valueOf(intent.getSerializableExtra("addlParam1"));
        }

        if(intent.getSerializableExtra("addlParam2")!=null) {
            bundle.putSerializable("addlParam2", String.valueOf(intent.getSerializableExtra("addlParam2")));
            addlParam2=String.valueOf(intent.getSerializableExtra("addlParam2"));
        }

        if(intent.getSerializableExtra("paymentInstID")!=null) {
            bundle.putSerializable("paymentInstID", String.valueOf(intent.getSerializableExtra("paymentInstID")));
        }

        if(intent.getSerializableExtra("TransFrom")!=null) {
            bundle.putSerializable("TransFrom", String.valueOf(intent.getSerializableExtra("TransFrom")));
        }




        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCamera();
            }
        });

        buttonProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payWithAwbNo();
            }
        });


        return view;
    }


    /**
     * Returns null if no view of this fragment has been created yet.
     */
    public static OneFragment getInstance() {
        return oneFragment;
    }

    /**
     * Must be called only after onCreateView, because awb is assigned there; before that it is
     * null.
     */
    public void setAwnNumber(String awbNo){
        awb.setText(awbNo);
    }
    /******************************************** ONCLICK LISTENERS ********************************************************************************/

    private void payWithAwbNo() {
        // Only an empty field is rejected. Whitespace such as " " passes and is sent on as the AWB
        // number.
        if(!awb.getText().toString().isEmpty()){
            goForAttachPaymentOptionFrgment();
        }else Toast.makeText(getContext(),"Please Enter AWB Number",Toast.LENGTH_SHORT).show();

    }


    private void openCamera() {
        // Three paths: permission granted opens the scanner, a due rationale shows the dialog
        // first, otherwise the permission is requested directly.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Need Camera Access Permission");
                alertDialog.setMessage("This app needs camera access permission");
                alertDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The request goes through the activity with code 100, so the grant result
                        // reaches the activity's onRequestPermissionsResult, not this fragment.
                        // The scanner does not open by itself after the grant.
                        ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.CAMERA}, 100);
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { dialog.cancel(); }
                });
                alertDialog.show();

            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[] {Manifest.permission.CAMERA},
                        100);
            }
        } else {

            proceedAfterPermission();
        }
    }

    private void proceedAfterPermission() {
        Intent intent = new Intent(getActivity(),ScannerActivity.class);
        // Because the fragment's own startActivityForResult is used, the scanner's result with
        // request code 1 is routed back to this fragment.
        startActivityForResult(intent,1);
    }

    private void goForAttachPaymentOptionFrgment() {
        Fragment fragment = new PaymentOptionsFragment();
        // Reuses the bundle built in onCreateView. Repeated clicks put the latest AWB number into
        // the same bundle, and each new fragment receives that shared object.
        bundle.putSerializable("awbNumber", String.valueOf(awb.getText().toString()));
        fragment.setArguments(bundle);
        attachPaymentOptionFrgment(fragment);
    }

    private void attachPaymentOptionFrgment(Fragment fragment) {
        // Uses the manager this fragment belongs to. commit is asynchronous, so the swap happens
        // on a later main-thread pass.
        mFragmentManager = getFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragId, fragment);
        mFragmentTransaction.commit();
    }

}
