/*
 * Declares the callbacks through which API request results come back: one success method per kind
 * of request, carrying that request's parsed data, and one failure method shared by all requests.
 * Success callbacks without parameters only signal that the operation finished; the others hand
 * over a model object, a list of them, or a string.
 */
package gr.evbetro.greeksdoeatbetter.io.service;

import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.ProductAutocomplete;
import gr.evbetro.greeksdoeatbetter.io.models.User;

import java.util.List;

/**
 * Callbacks for the results of the API service requests.
 */
public interface ApiServiceBaseListener {
    /**
     * Receives the failure of any request, so the exception is the only clue to what went wrong;
     * the method itself does not say which request failed.
     */
    void onRequestFailed(Exception ex);

    void onRegisterResponse(LoginUserData loginData);

    void onLoginResponse(LoginUserData loginData);

    void onImageUploaded(String resultImagePath);

    void onProducersResponse(List<Producer> producers);

    void onProductsResponse(List<Product> products);

    void onProductAddedResponse(Product product);

    void onProductUpdateResponse(Product product);

    void onProducerAddedResponse(Producer producer);

    void onProducerUpdateResponse(Producer producer);

    void onCommentAdded();

    void onFeedResponse(List<FeedItem> feedItems);

    void onUserResponse(User user);

    void onSearchUserResponse(List<User> users);

    /**
     * Delivers both relationship lists in one call, followers first and followings second.
     */
    void onGetFollowingResponse(List<User> followers, List<User> followings);

    /**
     * The result is a boxed Boolean, unlike the primitive in onChangePassword. ApiService calls it
     * only when the follow succeeded, with true.
     */
    void onFollow(Boolean success);

    void onUnfollow(Boolean success);

    void onProductAutocompleteResponse(List<ProductAutocomplete> autocompletes);

    void onFavoriteAdded();

    void onFavoriteRemoved();

    void onSearchFacebookUserResponse(List<User> users);

    void onAddProductLocationResponse();

    void onAddProductToProducerResponse(Product prod);

    void onResetPassword();

    void onChangePassword(boolean success);

    void onUpdateUser(LoginUserData loginData);

    void onCommentsResponse(List<FeedItem> feedItems);

    void onCommentDelete();

    void onCommentUpdate();

    void onProductDelete();

    void onProducerDelete();

    void onSuccessfulReport();

    void onSuccessfulBlock();

    void onUnBlock();

    /**
     * Receives the terms text as a single string.
     */
    void onTermsRetrieved(String terms);
}
