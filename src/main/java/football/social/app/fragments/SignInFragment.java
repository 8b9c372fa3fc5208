/*
 * Signs a user in by email and password through login.php, and also hosts a Facebook login button
 * whose session callback is the hosting activity. onCreateView wires three buttons to onClick.
 * onClick handles sign-in itself and passes every other click to the base class. A reply whose
 * result is "success" saves the user's details to FSPrefrences and marks MainActivity as logged
 * in; any other result shows a mismatch message.
 */
package football.social.app.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.facebook.widget.LoginButton;

import football.social.app.R;
import football.social.app.activites.MainActivity;
import football.social.app.utils.FSPrefrences;
import football.social.app.utils.TextUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends BaseFragment implements
		Response.Listener<String> {

	private EditText mTxtEmail;
	private TextView mLblError;
	private EditText mTxtPassword;
	/**
	 * Identifier for the login request.
	 */
	private static final int SIGNIN_ID = 2000;

	public static SignInFragment newInstance() {
		return new SignInFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_sign_in, container,
				false);

		Button btnSignIn = (Button) view.findViewById(R.id.btnDoSignIn);
		Button btnSignUp = (Button) view.findViewById(R.id.signUpBtn);
		Button btnForgotPassword = (Button) view.findViewById(R.id.btnForgotPassword);

		btnSignIn.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		btnForgotPassword.setOnClickListener(this);

		mLblError = (TextView) view.findViewById(R.id.lblError);
		mTxtPassword = (EditText) view.findViewById(R.id.txtPassword);
		mTxtEmail = (EditText) view.findViewById(R.id.txtEmail);

		LoginButton fbLogin = (LoginButton) view.findViewById(R.id.fbLogin);
		// The hosting activity must implement Session.StatusCallback, or this cast throws
		// ClassCastException.
		fbLogin.setSessionStatusCallback((Session.StatusCallback) getActivity());
		fbLogin.setReadPermissions(Arrays.asList("email","user_location"));
		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnDoSignIn:

			mLblError.setText("");
			boolean isValidInput = true;

			// Both fields must pass TextUtils.isNullOrEmpty; if either fails, the error label is
			// set and the break leaves the switch without sending anything.
			if (TextUtils.isNullOrEmpty(mTxtEmail.getText().toString())
					|| TextUtils.isNullOrEmpty(mTxtPassword.getText()
							.toString())) {
				isValidInput = false;
			}

			if (!isValidInput) {
				mLblError
						.setText(getActivity().getString(
								R.string.error_enter_email_pwd));
				break;
			}

			HashMap<String, String> loginPayload = new HashMap<String, String>();
			loginPayload.put("email", mTxtEmail.getText().toString());
			loginPayload.put("password", mTxtPassword.getText().toString());

			// The payload is posted as form fields. The reply goes to onResponse and failures go
			// to onErrorResponse.
			getNetworkManager(getActivity()).stringRequest(SIGNIN_ID,
					"login.php", this, this, loginPayload, false,
					Request.Method.POST);

			showLoader();

			break;

		default:
			super.onClick(v);
			break;
		}

	}

	@Override
	public void onErrorResponse(Request request, VolleyError error) {
		super.onErrorResponse(request, error);
		hiderLoader();
	}

	@Override
	public void onResponse(Request<String> request, String response,
			Response<String> rawResponse) {
		// If the view is gone or the body is null, the reply is ignored and the loader stays up.
		if (getView() == null || response == null) {
			return;
		}
		hiderLoader();
		JSONObject jsonObject;
		try {

			// Logs only whether a Cookie header was attached. getHeaders can throw
			// AuthFailureError, which the catch below handles.
			Log.d("net-traf",
					"Request Cookies present : "+(request.getHeaders().get("Cookie") != null));
			
			jsonObject = new JSONObject(response);
			// A body that is not JSON, or has no "result" key, throws JSONException, which is only
			// logged, so no error text appears.
			if (jsonObject.getString("result").equalsIgnoreCase("success")) {

				// Optional fields fall back to null, and the user id falls back to 0.
				FSPrefrences.setUserEmail(getActivity(),
						jsonObject.optString("user_email",null));
				FSPrefrences.setUserId(getActivity(),
						jsonObject.optLong("user_id",0));
				FSPrefrences.setUserName(getActivity(),
						jsonObject.optString("user_name", null));
				FSPrefrences.setUserImg(getActivity(),
						jsonObject.optString("user_img", null));
				// Records that this login was by email and password rather than Facebook.
				FSPrefrences.setIsFBUser(getActivity(), false);
				
				((MainActivity) getActivity()).setLoggedIn(true);

			} else {
				mLblError.setText("Email/Password Not Match");
			}
		} catch (AuthFailureError e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String trackEventName() {
		return "SignInScreen";
	}
}
