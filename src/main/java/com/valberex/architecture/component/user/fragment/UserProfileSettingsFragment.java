/*
 * Acts as the controller for the user profile settings screen. It turns view events into presenter
 * calls and network requests, and it keeps name, birthday and gender edits as pending fields until
 * the fragment stops, when one PUT sends them all. The binder listeners registered in bindModels
 * copy userModel data into the presenter, and the date and gender binders show a pending edit
 * ahead of the stored value. A new picture comes either from the gallery, through
 * onActivityResult, or from the camera, through ImageCapturer; it is shown at once and uploaded as
 * JPEG. Account deletion and Strava link or unlink go through Volley requests whose responses
 * replace or clear userModel.
 */
package com.valberex.architecture.component.user.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.valberex.architecture.Utils;
import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.model.NetworkStateModel;
import com.valberex.architecture.component.network.model.UserApiContextModel;
import com.valberex.architecture.component.network.network.DeleteRequest;
import com.valberex.architecture.component.network.network.PostRequest;
import com.valberex.architecture.component.network.network.PutRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.shared.imagecapture.ImageCapturer;
import com.valberex.architecture.component.shared.imagecapture.ImageCapturerListener;
import com.valberex.architecture.component.shared.observable.ObservableListener;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;
import com.valberex.architecture.view.settings.UserProfileSettingsView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

public class UserProfileSettingsFragment extends BaseControllerFragment<Object, UserProfileViewPresenter> implements UserProfileViewListener {
    /**
     * Request code for the gallery chooser; onActivityResult matches it to tell gallery results
     * apart from results meant for the ImageCapturer.
     */
    private static final int SELECT_PICTURE = 225;

    UserModel userModel;
    UserVehicleModel userVehicleModel;
    HeaderHelper headerHelper;
    VolleyHandler volleyHandler;
    NetworkStateModel networkStateModel;
    UserApiContextModel userApiContextModel;

    /**
     * Pending name typed in the view; it is only checked and sent in updateUserPropertiesIfNeeded,
     * and null means no edit.
     */
    private String changedName;

    /**
     * Pending birthday and gender; when non-null they win over the model in the binders, and they
     * are reset to null only after a successful PUT.
     */
    private Long changedDateOfBirth;
    private User.Gender changedGender;

    /**
     * Set only while a camera capture runs, so activity results can be forwarded to it; both
     * capture callbacks set it back to null.
     */
    private ImageCapturer imageCapturer;
    /**
     * True from the start of an image upload until its response, so userImageBinder does not
     * replace the picked bitmap on screen with the old image link.
     */
    private boolean updatingUserImage;

    private final ObservableListener stravaLinkedBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (userModel.isDataAvailable()) {
                // The presenter gets the Strava status only when user data exists; otherwise the
                // case is just logged.
                getPresenter().setStravaLinked(userModel.getData().stravaLinkStatus());
            } else {
                Utils.loge("Can no set strava user mode, no data");
            }
        }
    };

    private final ObservableListener userNameBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Without user data the presenter receives a null name.
            getPresenter().setUserName(userModel.isDataAvailable() ? userModel.getData().getName(): null);
        }
    };

    private final ObservableListener userImageBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // While an upload runs, any model change is ignored here so the locally picked image
            // stays visible.
            if (updatingUserImage) return;
            if (userModel.isDataAvailable() && !TextUtils.isEmpty(userModel.getImageLink())) {
                getPresenter().setUserImage(userModel.getImageLink());
            } else {
                getPresenter().showAddImageButton();
            }
        }
    };
    private final ObservableListener userDateOfBirthBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            // Priority order: pending edit, then stored birthday, then 0 when no user data is
            // loaded.
            if (changedDateOfBirth != null) {
                getPresenter().showDateOfBirth(changedDateOfBirth);
            } else if (userModel.isDataAvailable()) {
                getPresenter().showDateOfBirth(userModel.getData().getBirthday());
            } else {
                getPresenter().showDateOfBirth(0L);
            }
        }
    };
    private final ObservableListener userGenderBinder = new ObservableListener() {
        @Override
        public void onDataChanged() {
            if (changedGender != null) {
                getPresenter().showGender(changedGender);
            } else if (userModel.isDataAvailable()) {
                getPresenter().showGender(userModel.getData().getGender());
            } else {
                // A null gender is passed when there is neither a pending choice nor user data.
                getPresenter().showGender(null);
            }
        }
    };

    void afterViews() {
        ((UserProfileSettingsView) getView()).setListener(this);
    }

    @Override
    protected void bindModels() {
        // All five binders observe userModel only; networkStateModel is read on demand in the
        // click handlers.
        bind(userModel, userNameBinder, userImageBinder, userGenderBinder, userDateOfBirthBinder, stravaLinkedBinder);
    }

    @Override
    public void onDeleteClicked() {
        // The confirmation dialog is offered only while the network is reported available, because
        // deletion needs a server request.
        if (networkStateModel.getData()) {

            getPresenter().showDeleteConfirmation();
        } else {
            getPresenter().notifyNetworkNotAvailable();
        }
    }

    @Override
    public void onDeleteConfirmed() {
        // Progress is shown before the request is queued, and both callbacks hide it again.
        getPresenter().showDeletingUserProgress();
        volleyHandler.getRequestQueue().add(new DeleteRequest(userModel.getSelfUrl(),
                headerHelper.getHeaders(),
                response -> {
                    getPresenter().hideDeletingUserProgress();
                    // The local user is cleared only after the server confirms the deletion; on
                    // failure the model is left as it was.
                    userModel.clear();
                },
                (error, requestError) -> {
                    getPresenter().notifyDeletingAccountFailed();
                    getPresenter().hideDeletingUserProgress();
                }));
    }

    @Override
    public void onNameChanged(String name) {
        // Only stored here; length and equality checks happen when the fragment stops.
        changedName = name;
    }

    @Override
    public void onChangeImageClicked() {
        if (!networkStateModel.getData()) {
            getPresenter().notifyNetworkNotAvailable();
            return;
        }

        getPresenter().showImageChooserDialog();
    }

    @Override
    public void onOpenGalleryClicked() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image comes back through onActivityResult with SELECT_PICTURE.
        startActivityForResult(Intent.createChooser(intent, "Select image"), SELECT_PICTURE);
    }

    @Override
    public void onOpenCameraClicked() {
        // The capturer is given this fragment, and its results arrive through the forwarding in
        // onActivityResult.
        imageCapturer = new ImageCapturer(new ImageCapturerListener() {
            @Override
            public void onImageCaptured(Bitmap image) {
                imageCapturer = null;
                getPresenter().showPickedImage(image);
                updateUserImage(image);
            }

            @Override
            public void onImageCaptureFailed() {
                imageCapturer = null;
            }
        }, UserProfileSettingsFragment.this);
    }

    @Override
    public void onGenderClicked() {
        if (!networkStateModel.getData()) {
            getPresenter().notifyNetworkNotAvailable();
            return;
        }

        // The stored gender is passed so the dialog can start from it.
        getPresenter().showGenderDialog(userModel.getData().getGender());
    }

    @Override
    public void onDateOfBirthClicked() {
        if (!networkStateModel.getData()) {
            getPresenter().notifyNetworkNotAvailable();
            return;
        }

        getPresenter().showDateOfBirthDialog(userModel.getData().getBirthday());
    }

    @Override
    public void onDateOfBirthChosen(long timestamp) {
        // A date equal to the stored birthday returns early without touching changedDateOfBirth.
        if (timestamp == userModel.getData().getBirthday()) return;

        changedDateOfBirth = timestamp;
        // The binder is called directly because no model change happened that would trigger it.
        userDateOfBirthBinder.onDataChanged();
    }

    @Override
    public void onGenderChosen(User.Gender gender) {
        // A gender equal to the stored one returns early, so it never becomes a pending edit.
        if (gender.equals(userModel.getData().getGender())) return;

        changedGender = gender;
        userGenderBinder.onDataChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery path; the camera path follows below, and both checks always run so each result
        // reaches its handler.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE) {
            Uri uri = data.getData();
            getBitmapFromUri(uri);
        }

        if (imageCapturer != null) {
            imageCapturer.onActivityResult(requestCode, resultCode, data);
        }
    }

    void getBitmapFromUri(Uri uri) {
        try {
            // Picasso's get() loads synchronously and returns a 500x500 center-cropped bitmap; on
            // IOException the error is only printed and nothing is shown or uploaded.
            Bitmap selectedImage = Picasso.get()
                    .load(uri)
                    .resize(500, 500)
                    .centerCrop()
                    .get();
            getPresenter().showPickedImage(selectedImage);
            updateUserImage(selectedImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateUserImage(Bitmap image) {
        // Set before queuing so the image binder stays suppressed until one of the callbacks
        // resets it.
        updatingUserImage = true;

        // Raw JPEG bytes are POSTed to the user's image URL, and the User the server returns
        // becomes the new model data.
        volleyHandler.getRequestQueue()
                .add(new PostRequest<User>(userModel.getUpdateImageUrl(),
                        "image/jpeg",
                        bitmapToBytes(image),
                        User.class,
                        headerHelper.getHeaders(),
                        response -> {
                            updatingUserImage = false;
                            // keep the locally known vehicle on the returned user
                            response.setVehicle(userVehicleModel.getData());
                            // updatingUserImage is already false at this point, so the image
                            // binder is no longer suppressed when the model reports this change.
                            userModel.setData(response);
                        },
                        (error, requestError) -> {
                            updatingUserImage = false;
                            getPresenter().notifyRequestFailed(requestError);
                        }));
    }

    private byte[] bitmapToBytes(Bitmap b) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; the byte count is whatever compress produces
        // for the bitmap.
        b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Without user data the pending edits cannot be compared or sent, so they are left in
        // place.
        if (userModel.isDataAvailable()) {
            updateUserPropertiesIfNeeded();
        }
    }

    private void updateUserPropertiesIfNeeded() {
        JsonObject body = new JsonObject();

        // The name is sent only if it is longer than 2 characters and differs from the stored
        // name; for example "Al" is dropped, while "Ann" is sent when the stored name is something
        // else.
        if (changedName != null && changedName.length() > 2 && userModel.isDataAvailable() && !Objects.equals(userModel.getData().getName(), changedName)) {
            body.addProperty("name", changedName);
        }

        if (changedDateOfBirth != null) {
            body.addProperty("birthday", changedDateOfBirth);
        }

        if (changedGender != null) {
            body.addProperty("gender", changedGender.name());
        }

        // If no property was added, no request is made.
        if (body.entrySet().size() == 0) return;

        // The current vehicle, serialized with Gson, is added to every update that is sent.
        body.add("vehicle", new Gson().toJsonTree(userModel.getData().getVehicle()));

        volleyHandler.getRequestQueue().add(new PutRequest<User>(userModel.getSelfUrl(),
                body,
                User.class,
                headerHelper.getHeaders(),
                response -> {
                    userModel.setData(response);
                    // The pending edits are cleared only on success; after a failure they remain
                    // and are built into the body again at the next onStop.
                    changedName = null;
                    changedDateOfBirth = null;
                    changedGender = null;
                },
                (error, requestError) -> {
                    // The presenter is checked for null because this response can arrive after
                    // onStop, which sent the request.
                    UserProfileViewPresenter presenter = getPresenter();
                    if (presenter != null) {
                        presenter.notifyRequestFailed(requestError);
                    }
                }));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Strava Status stuff
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onLinkStrava(String code) {
        // The link URL is looked up in the user's links by key; a null result means linking is not
        // offered, and the case is only logged.
        String linkStravaUrl = userModel.getData().getLink("connect_strava");

        if (linkStravaUrl != null) {
            JsonObject body = new JsonObject();
            // The body carries the user id and the code received from Strava authorization; a
            // successful response replaces the user model.
            body.addProperty("userId", userModel.getUserId());
            body.addProperty("stravaCode", code);

            volleyHandler.getRequestQueue().add(new PostRequest<User>(linkStravaUrl,
                    body,
                    User.class,
                    headerHelper.getHeaders(),
                    response -> userModel.setData(response),
                    (error, requestError) -> {
                        Utils.loge("Error connection strava to account : " +  error + " : " + (requestError != null ? requestError.getMessage() : "null request error") );
                    }));
        } else {
            Utils.loge("onLinkStrava: can not find unlink url in user object");
        }
    }

    @Override
    public void onUnlinkStrava() {
        // The link URL is looked up in the user's links by key; when it is missing, nothing is
        // sent.
        String unlinkStravaUrl = userModel.getData().getLink("unlink_strava");

        if (unlinkStravaUrl != null) {
            volleyHandler.getRequestQueue().add(new DeleteRequest(unlinkStravaUrl,
                    headerHelper.getHeaders(),
                    response -> {
                        // After the unlink succeeds, the current user object is PUT back to its
                        // self URL, and that response replaces the model, so the Strava state
                        // shown comes from the server.
                        User user = userModel.getData();

                        volleyHandler.getRequestQueue().add(new PutRequest<User>(userModel.getSelfUrl(),
                                user,
                                User.class,
                                headerHelper.getHeaders(),
                                response2 -> userModel.setData(response2),
                                (error, requestError) -> Utils.loge("onLinkStrava/update user: " + error + (requestError != null ? requestError.getMessage() : "null request error"))));
                    },
                    (error, requestError) -> Utils.loge("onLinkStrava: " + error + (requestError != null ? requestError.getMessage() : "null request error"))));
        } else {
            Utils.loge("onUnlinkStrava: can not find unlink url in user object");
        }
    }
}
