/*
 * Implements every callback of ApiServiceBaseListener with an empty body, so a caller can subclass
 * it and override only the responses it cares about while the rest are ignored. No state is kept
 * and no callback depends on another.
 */
package gr.evbetro.greeksdoeatbetter.io.service;

import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.ProductAutocomplete;
import gr.evbetro.greeksdoeatbetter.io.models.User;

import java.util.List;

public class ApiServiceListener implements ApiServiceBaseListener {
    /**
     * Empty by default, so a subclass that does not override it hears nothing about failed
     * requests; override it whenever errors must reach the user.
     */
    @Override
    public void onRequestFailed(Exception ex) {

    }

    /**
     * Register, login and onUpdateUser all deliver the same LoginUserData type, so one handler can
     * serve them by overriding all three and delegating.
     */
    @Override
    public void onRegisterResponse(LoginUserData loginData) {

    }

    @Override
    public void onLoginResponse(LoginUserData loginData) {

    }

    @Override
    public void onImageUploaded(String resultImagePath) {

    }

    @Override
    public void onProducersResponse(List<Producer> producers) {

    }

    @Override
    public void onProductsResponse(List<Product> products) {

    }

    @Override
    public void onProductAddedResponse(Product product) {

    }

    @Override
    public void onProductUpdateResponse(Product product) {

    }

    @Override
    public void onProducerAddedResponse(Producer producer) {

    }

    @Override
    public void onProducerUpdateResponse(Producer producer) {

    }

    @Override
    public void onCommentAdded() {

    }

    @Override
    public void onFeedResponse(List<FeedItem> feedItems) {

    }

    @Override
    public void onUserResponse(User user) {

    }

    @Override
    public void onSearchUserResponse(List<User> users) {

    }

    /**
     * Both lists arrive in the same call, so a subclass that needs only one of them still receives
     * followers and followings together.
     */
    @Override
    public void onGetFollowingResponse(List<User> followers, List<User> followings) {

    }

    /**
     * Boxed Boolean; ApiService passes true here and in onUnfollow, as a failure goes to
     * onRequestFailed.
     */
    @Override
    public void onFollow(Boolean success) {

    }

    @Override
    public void onUnfollow(Boolean success) {

    }

    @Override
    public void onProductAutocompleteResponse(List<ProductAutocomplete> autocompletes) {

    }

    @Override
    public void onFavoriteAdded() {

    }

    @Override
    public void onFavoriteRemoved() {

    }

    @Override
    public void onSearchFacebookUserResponse(List<User> users) {

    }

    @Override
    public void onAddProductLocationResponse() {

    }

    @Override
    public void onAddProductToProducerResponse(Product prod) {

    }

    @Override
    public void onResetPassword() {

    }

    @Override
    public void onChangePassword(boolean success) {

    }

    @Override
    public void onUpdateUser(LoginUserData loginData) {

    }

    @Override
    public void onCommentsResponse(List<FeedItem> feedItems) {

    }

    @Override
    public void onCommentDelete() {

    }

    @Override
    public void onCommentUpdate() {

    }

    @Override
    public void onProductDelete() {

    }

    @Override
    public void onProducerDelete() {

    }

    @Override
    public void onSuccessfulReport() {

    }

    @Override
    public void onSuccessfulBlock() {

    }

    @Override
    public void onUnBlock() {

    }

    /**
     * The parameter is named contents here but terms in the interface; parameter names need not
     * match, so overrides may use either.
     */
    @Override
    public void onTermsRetrieved(String contents) {

    }
}
