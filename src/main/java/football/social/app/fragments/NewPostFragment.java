/*
 * Composes a post of up to 140 characters with an optional gallery image, sends it to the server
 * as a multipart request, and also publishes it to Facebook. While resumed it asks MainActivity to
 * replace the new-post action with a send action that points back here, and the activity's send
 * action calls submitPost. The image toggle opens a gallery pick, whose result fills mPicPath and
 * the preview. The Facebook toggle checks the cached session and either asks the user to log in or
 * requests publish permission. handleResponse gets the server reply and moves its outcome onto the
 * main thread.
 */
package football.social.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import football.social.app.R;
import football.social.app.activites.MainActivity;
import football.social.app.protocols.INewPostProtocol;
import football.social.app.utils.MultipartRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public class NewPostFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener, INewPostProtocol,
		ResponseHandler<Object>, Request.Callback {

	/**
	 * Request code given to the Facebook publish-permission request.
	 */
	private static final int FB_REQ_NEW_PERMISSION = 100;
	/**
	 * Request code for the gallery pick; onActivityResult matches on it.
	 */
	private static final int CODE_SHARE_IMG_REQ = 2000;
	/**
	 * When true, checking the Facebook toggle skips the session and permission checks entirely;
	 * only permissionCallBack changes it.
	 */
	private boolean mHasPublish = false;
	/**
	 * Absolute file path of the chosen image, read from MediaStore's DATA column. Null means no
	 * image, which both submitPost and the image toggle rely on.
	 */
	private String mPicPath = null;

	public static NewPostFragment newInstance() {
		return new NewPostFragment();
	}

	@Override
	public void onResume() {
		// Each resume hides the new-post action and registers this fragment as the send-post
		// target, then rebuilds the options menu so the change shows.
		super.onResume();

		((MainActivity) getActivity()).setNewPostAction(false);
		((MainActivity) getActivity()).setSendPostAction(true, this);
		((MainActivity) getActivity()).invalidateOptionsMenu();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every edit passes the whole current text and its length to mTextChanged.
		final EditText txtPost = (EditText) getView().findViewById(
				R.id.txtPostText);
		txtPost.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mTextChanged(s, s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Both toggles share onCheckedChanged, which branches on the view id.
		ToggleButton tglImgShare = (ToggleButton) getView().findViewById(
				R.id.toggleShareImage);
		tglImgShare.setOnCheckedChangeListener(this);

		ToggleButton tglFacebookShare = (ToggleButton) getView().findViewById(
				R.id.toggleShareOnFacebook);
		tglFacebookShare.setOnCheckedChangeListener(this);
	}

	// Limits the post to 140 characters, restoring the last accepted text when exceeded
	private void mTextChanged(CharSequence text, int length) {

		EditText txtPost = (EditText) getView().findViewById(R.id.txtPostText);

		// The tag holds the last accepted text. For example, a paste that takes 100 characters to
		// 150 resets the field to the 100-character tag; that setText fires this watcher again
		// with length 100, which shows "40 left".
		if (length <= 140) {
			((TextView) getView().findViewById(R.id.lblPostTextCount))
					.setText((140 - length) + " left");
			txtPost.setTag(text.toString());
		} else {
			txtPost.setText((String) txtPost.getTag());
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the fragment add to the action-bar menu and shows the up arrow.
		setHasOptionsMenu(true);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_new_post, container, false);
	}

	@Override
	public String getScreenName() {
		return getResources().getString(R.string.title_new_post);
	}

	@Override
	public void onPause() {
		// Undoes onResume: the new-post action comes back and the send target is cleared to null,
		// so the send action no longer points here.
		super.onPause();

		((MainActivity) getActivity()).setNewPostAction(true);
		((MainActivity) getActivity()).setSendPostAction(false, null);
		((MainActivity) getActivity()).invalidateOptionsMenu();
	}

	@Override
	public void onErrorResponse(com.android.volley.Request request, VolleyError error) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		int id = buttonView.getId();
		// Facebook branch: the checks run only when the toggle is checked and mHasPublish is
		// false. A missing or unopened cached session leads to the login prompt. An open session
		// lacking publish_actions starts a permission request whose outcome goes to
		// permissionCallBack. Unchecking does nothing here.
		if (id == R.id.toggleShareOnFacebook) {
			Session session = Session.openActiveSessionFromCache(getActivity());
			if (isChecked && !mHasPublish) {
				if (session == null) {
					mAskForLogin(buttonView);
				} else if (!session.isOpened()) {
					mAskForLogin(buttonView);
				} else {

					session.refreshPermissions();
					List<String> requiredPermission = Arrays
							.asList("publish_actions");
					List<String> hasPermission = session.getPermissions();

					if (!mHasPermissions(requiredPermission, hasPermission)) {
						Session.NewPermissionsRequest publishPermission = new Session.NewPermissionsRequest(
								this, requiredPermission);
						publishPermission.setRequestCode(FB_REQ_NEW_PERMISSION);
						publishPermission
								.setCallback(new Session.StatusCallback() {
									@Override
									public void call(Session session,
											SessionState state, Exception exception) {
										NewPostFragment.this.permissionCallBack(
												session, state, exception);
									}
								});
						publishPermission
								.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
						session.requestNewPublishPermissions(publishPermission);
					}
				}
			}
		} else if (id == R.id.toggleShareImage) {
			if (mPicPath == null && isChecked) {
				Intent picImgIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picImgIntent, CODE_SHARE_IMG_REQ);
			} else {
				mPicPath = null;
				((ImageView) getView().findViewById(R.id.imgPostImg))
						.setVisibility(View.GONE);
			}
		}

	}

	private void permissionCallBack(Session session, SessionState state,
			Exception exception) {
		// The session keeps this callback, so it is also called once this screen is gone.
		if (getView() == null)
			return;

		session.refreshPermissions();
		boolean hasPermission = session
				.isPermissionGranted("publish_actions");

		ToggleButton tglFacebooShare = (ToggleButton) getView().findViewById(
				R.id.toggleShareOnFacebook);

		if (hasPermission) {
			mHasPublish = false;
			tglFacebooShare.setChecked(false);
		} else {
			mHasPublish = true;
			tglFacebooShare.setChecked(true);
		}

	}

	private boolean mHasPermissions(List<String> requiredPermissions,
			List<String> hasPermission) {
		// Counts the required names found in the granted list and returns true only when every one
		// is found. An empty required list gives true (0 == 0).
		int totalPermission = requiredPermissions.size();
		int foundPermission = 0;
		for (String permission : requiredPermissions) {
			if (hasPermission.contains(permission)) {
				foundPermission++;
			}
		}
		return totalPermission == foundPermission;
	}

	private void mAskForLogin(final CompoundButton buttonView) {
		// The dialog is not cancelable, so the user must choose: the login button calls
		// loginWithFb, and Cancel unchecks the toggle that opened the dialog.
		AlertDialog.Builder askFBLoginBuilder = new AlertDialog.Builder(
				getActivity());
		askFBLoginBuilder.setTitle(R.string.login_with_facebook);
		askFBLoginBuilder.setMessage(R.string.txt_login_with_fb_to_share);
		askFBLoginBuilder.setCancelable(false);
		askFBLoginBuilder.setPositiveButton("Login with Facebook",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginWithFb();
					}
				});
		askFBLoginBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						buttonView.setChecked(false);
					}
				});

		askFBLoginBuilder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a successful gallery pick, the content URI is resolved through the content resolver
		// to the file path in the DATA column. That path is stored and decoded into the preview.
		if (requestCode == CODE_SHARE_IMG_REQ
				&& resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImg = data.getData();

			String[] columns = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().getContentResolver().query(
					selectedImg, columns, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(columns[0]);
			mPicPath = cursor.getString(columnIndex);
			cursor.close();

			ImageView postImg = (ImageView) getView().findViewById(
					R.id.imgPostImg);

			postImg.setImageBitmap(BitmapFactory.decodeFile(mPicPath));
			postImg.setVisibility(View.VISIBLE);
		} else if (requestCode == CODE_SHARE_IMG_REQ) {
			ToggleButton tglImgShare = (ToggleButton) getView()
					.findViewById(R.id.toggleShareImage);
			tglImgShare.setChecked(false);
		}
	}

	private void postOnFacebook(final String text, final String imgPath) {
		// With no image, the text goes out as a status update. With an image, the file is uploaded
		// and the text is added as the "message" parameter. Both requests run asynchronously on
		// the active session and report to onCompleted.
		if (imgPath == null) {
			Request newStatusUpdateRequest = Request.newStatusUpdateRequest(
					Session.getActiveSession(), text, this);
			newStatusUpdateRequest.executeAsync();
		} else {
			File newImg = new File(mPicPath);
			try {
				Request newUploadPhotoRequest = Request
						.newUploadPhotoRequest(Session.getActiveSession(),
								newImg, this);
				newUploadPhotoRequest.getParameters().putString("message", text);
				newUploadPhotoRequest.executeAsync();
			} catch (FileNotFoundException e) {
				// A missing image file sends nothing to Facebook and shows an error toast.
				e.printStackTrace();
				showToast("Error posting to facebook!");
			}
		}
	}

	@Override
	public void submitPost() {

		final String postText = ((EditText) getView().findViewById(
				R.id.txtPostText)).getText().toString();

		// Blank or whitespace-only text sends nothing and shows no loader.
		if (!postText.trim().equalsIgnoreCase("")) {
			showLoader();
			File postImg = null;
			if (mPicPath != null) {
				postImg = new File(mPicPath);
			}
			// The server post is sent first, with postImg null when no image is chosen. Its reply
			// arrives in handleResponse.
			new MultipartRequest(getActivity()).newPostRequest(this, "post.php", postText,
					postImg);

			// A session that is neither opened nor closed is opened for reading, and the Facebook
			// post is sent from that callback. Otherwise the active session is opened with an
			// empty callback and the post is sent straight away.
			final Session session = Session.getActiveSession();
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(new Session.StatusCallback() {

							@Override
							public void call(Session session,
									SessionState state, Exception exception) {
								postOnFacebook(postText, mPicPath);
							}
						}));
			} else {
				Session.openActiveSession(getActivity(), true,
						new Session.StatusCallback() {
							@Override
							public void call(Session session,
									SessionState state, Exception exception) {
							}
						});
				postOnFacebook(postText, mPicPath);
			}
		}
	}

	@Override
	public Object handleResponse(HttpResponse response)
			throws IOException {

		hiderLoader();
		// No response (the request failed) or an error status is reported, and the post stays on
		// screen to be sent again.
		if (response == null || response.getStatusLine().getStatusCode() >= 300) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showToast("Error connecting Internet!");
				}
			});
			return null;
		}
		// The whole body is read as a string and logged before it is judged.
		HttpEntity httpEntity = response.getEntity();
		final String responseStr = EntityUtils.toString(httpEntity);
		Log.d("mul-part", responseStr);
		// A trimmed body of "0" means not logged in. Any other body triggers a feed reload and
		// closes this screen, on the main thread, since this runs on the request's thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!responseStr.trim().equalsIgnoreCase("0")) {
					((MainActivity) getActivity()).setFeedReloadFlag(true);
					getActivity().onBackPressed();
				}else{
					notLoggedIn();
				}
			}
		});

		return null;
	}

	@Override
	public String trackEventName() {
		return "NewPostScreen";
	}

	@Override
	public void onCompleted(Response response) {
	}

}
