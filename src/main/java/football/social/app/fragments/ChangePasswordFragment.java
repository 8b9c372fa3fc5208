/*
 * Form that sends the current and new passwords to change-password.php and reports the outcome.
 * onActivityCreated wires the button and caches the error label, and onClick validates the input
 * and posts it. onResponse parses the "status|message" reply: status 1 shows a toast and pops the
 * screen, and any other status writes the server's message into the label.
 */
package football.social.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import football.social.app.R;

import java.util.HashMap;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, Response.Listener<String> {
    /**
     * Cached in onActivityCreated; onClick and onResponse both write to it.
     */
    private TextView mLblError;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((Button) getView().findViewById(R.id.btnDoChangePassword)).setOnClickListener(this);
        mLblError = ((TextView) getView().findViewById(R.id.lblError));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDoChangePassword: {

                String oldPwd = ((TextView) getView().findViewById(R.id.txtCurrentPassword)).getText().toString();
                String newPwd = ((TextView) getView().findViewById(R.id.txtNewPassword)).getText().toString();
                // The new password is checked after trimming, the current one exactly as typed.
                if (newPwd.trim().equalsIgnoreCase("") || oldPwd.equalsIgnoreCase("")) {
                    mLblError.setText("All fields are required");
                    return;
                }
                mLblError.setText("");
                // Argument order is new, then old, matching mDoChangePassword.
                mDoChangePassword(newPwd,oldPwd);
            }
            break;
            default:
                super.onClick(v);

        }
    }

    private void mDoChangePassword(String newPassword,String oldPassword) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("oldPassword",oldPassword);
        params.put("newPassword",newPassword);
        // Identifier 1 is this screen's only request, so onResponse does not check it.
        getNetworkManager(getActivity()).stringRequest(1, "change-password.php", this, this, params, false, Request.Method.POST);
        showLoader();
    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        super.onErrorResponse(request, volleyError);
        hiderLoader();
    }

    @Override
    public void onResponse(Request<String> stringRequest, String s, Response<String> stringResponse) {
        if (getView() == null || s == null)
            return;
        hiderLoader();
        if (!s.trim().equalsIgnoreCase("0")) {
            if(s.contains("|")){
                // A reply of "0|Wrong password" splits into ["0", "Wrong password"] and shows the
                // trimmed message; a reply without "|" that is not "0" only hides the loader.
                String[] response=s.split("\\|", -1);
                if(response[0].trim().equalsIgnoreCase("1")){
                    showToast(getActivity().getString(R.string.password_change_success));
                    // Closes the screen by popping the hosting manager's back stack.
                    getFragmentManager().popBackStack();
                }else{
                    mLblError.setText(response[1].trim());
                }

            }
        } else {
            notLoggedIn();
        }
    }

    @Override
    public String trackEventName() {
        return "ChangePasswordScreen";
    }
}
