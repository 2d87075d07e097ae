/*
 * Wraps each server endpoint in one method: it builds the endpoint URL with
 * ProxyUrl.buildProxyUrl, sends the body through RestHttpClient, and wraps the raw response string
 * in ApiServiceResponse to parse a model, a list or a success flag. Every call is a POST except
 * getTerms, which uses GET. Some methods take a JSON body built by the caller and pass it straight
 * to buildPostRequest. The rest build the body with ApiServiceRequest.Builder, and several pick
 * the builder fields from an Operations ID, returning null or false with no network call when the
 * ID matches none of their cases. No method catches IOException, so any thrown while reading or
 * sending reaches the caller.
 */
package gr.evbetro.greeksdoeatbetter.io;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import gr.evbetro.greeksdoeatbetter.UserProfile;
import gr.evbetro.greeksdoeatbetter.io.models.ApiServiceRequest;
import gr.evbetro.greeksdoeatbetter.io.models.ApiServiceResponse;
import gr.evbetro.greeksdoeatbetter.io.models.FeedItem;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.Producer;
import gr.evbetro.greeksdoeatbetter.io.models.Product;
import gr.evbetro.greeksdoeatbetter.io.models.ProductAutocomplete;
import gr.evbetro.greeksdoeatbetter.io.models.SearchProductProducerRequest;
import gr.evbetro.greeksdoeatbetter.io.models.User;
import gr.evbetro.greeksdoeatbetter.io.rest.RestHttpClient;
import gr.evbetro.greeksdoeatbetter.io.rest.RestHttpRequestBuilder;
import gr.evbetro.greeksdoeatbetter.io.rest.RestHttpResponse;
import gr.evbetro.greeksdoeatbetter.io.service.ApiService.Operations;
import gr.evbetro.greeksdoeatbetter.utils.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only instance field is the final Context, so it keeps no mutable state between calls.
 */
public class ProxyClient {

    private static final String TAG = "EatBetterProxyClient";
    /**
     * Read only by uploadImage, which passes it to BitmapUtils.getBase64String to load the image
     * behind a Uri.
     */
    private final Context mContext;

    public ProxyClient(Context ctx) {
        mContext = ctx;
    }

    /**
     * The caller-prepared JSON body is sent unchanged. The reply is parsed with the same
     * parseLoginUserData as login and updateUser, so all three return the same model.
     */
    public LoginUserData register(String requestBody) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.REGISTER);

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(requestBody));
        ApiServiceResponse registerResponse = new ApiServiceResponse(response.getResponse());
        return registerResponse.parseLoginUserData();
    }

    /**
     * Same shape as register apart from the endpoint; the body is neither built nor checked here.
     */
    public LoginUserData login(String requestBody) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.LOGIN);

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(requestBody));
        ApiServiceResponse loginResponse = new ApiServiceResponse(response.getResponse());
        return loginResponse.parseLoginUserData();
    }

    /**
     * Encodes the image as Base64, passing 800 and 800 to BitmapUtils, then builds a request whose
     * kind follows operationID. entityID is sent only for product and producer images; the user
     * logo case ignores it. Returns the parsed image URL, or null with no server call when the
     * encoding is null or empty or operationID is none of the three upload operations.
     */
    public String uploadImage(int operationID, Uri imageUri, String entityID, String userEmail)
            throws IOException {
        String base64Image = BitmapUtils.getBase64String(mContext, imageUri, 800, 800);
        // TextUtils.isEmpty is true for both null and "", so a failed or empty encoding skips the
        // upload entirely.
        if (!TextUtils.isEmpty(base64Image)) {
            ApiServiceRequest request = null;
            switch (operationID) {
                case Operations.UPLOAD_USER_LOGO:
                    // Each upload builds a fresh random UUID string as the first builder argument,
                    // so repeated uploads of the same image never reuse it.
                    request = new ApiServiceRequest.Builder()
                            .setUserLogoImage(UUID.randomUUID().toString(), base64Image)
                            .setUserEmail(userEmail)
                            .build();
                    break;
                case Operations.UPLOAD_PRODUCT_IMAGE:
                    request = new ApiServiceRequest.Builder()
                            .setProductImage(UUID.randomUUID().toString(), base64Image, entityID)
                            .setUserEmail(userEmail)
                            .build();
                    break;
                case Operations.UPLOAD_PRODUCER_IMAGE:
                    request = new ApiServiceRequest.Builder()
                            .setProducerImage(UUID.randomUUID().toString(), base64Image, entityID)
                            .setUserEmail(userEmail)
                            .build();
                    break;
            }

            // request is still null for any other operationID, which falls through to the null
            // return below.
            if (request != null) {
                String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.UPLOAD_IMAGE);

                RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                        .buildPostRequest(request.toJson()));
                ApiServiceResponse uploadResponse = new ApiServiceResponse(response.getResponse());
                return uploadResponse.parseImageUrl();
            }
        }

        return null;
    }

    /**
     * searchRequest is already the complete JSON body; the reply is parsed into a list of
     * products.
     */
    public List<Product> searchProducts(String searchRequest) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.RETRIEVE_PRODUCTS);

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(searchRequest));
        ApiServiceResponse searchResponse = new ApiServiceResponse(response.getResponse());
        return searchResponse.parseProducts();
    }

    /**
     * Same flow as searchProducts against the producer endpoint, parsed into producers.
     */
    public List<Producer> searchProducers(String searchRequest) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.RETRIEVE_PRODUCERS);

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(searchRequest));
        ApiServiceResponse searchResponse = new ApiServiceResponse(response.getResponse());
        return searchResponse.parseProducers();
    }

    /**
     * Returns the Product parsed from the server reply, not an object built from addRequest.
     */
    public Product addProduct(String addRequest) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.ADD_PRODUCT);

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl).buildPostRequest(addRequest));
        ApiServiceResponse addProductResponse = new ApiServiceResponse(response.getResponse());
        return addProductResponse.parseProduct();
    }

    /**
     * Same flow as addProduct for producers, returning the Producer parsed from the reply.
     */
    public Producer addProducer(String addRequest) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.ADD_PRODUCER);

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl).buildPostRequest(addRequest));
        ApiServiceResponse addProducerResponse = new ApiServiceResponse(response.getResponse());
        return addProducerResponse.parseProducer();
    }

    /**
     * Returns false without a request when entityText is null or empty, or when operationID is
     * neither comment operation; otherwise the result is the reply's success flag. rating is
     * passed through with no range check.
     */
    public boolean addComment(int operationID, String userEmail, String entityID, String entityText
            , float rating) throws IOException {
        if (!TextUtils.isEmpty(entityText)) {
            ApiServiceRequest request = null;
            switch (operationID) {
                case Operations.ADD_PRODUCT_COMMENT:
                    request = new ApiServiceRequest.Builder()
                            .setProductComment(userEmail, entityID, entityText, rating)
                            .build();
                    break;
                case Operations.ADD_PRODUCER_COMMENT:
                    request = new ApiServiceRequest.Builder()
                            .setProducerComment(userEmail, entityID, entityText, rating)
                            .build();
                    break;
            }

            if (request != null) {
                String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.ADD_COMMENT);

                RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                        .buildPostRequest(request.toJson()));
                ApiServiceResponse addCommentResponse
                        = new ApiServiceResponse(response.getResponse());
                return addCommentResponse.isSuccess();
            }
        }

        return false;
    }

    /**
     * The start and end page indices are sent exactly as given. selectedCategory travels in the
     * generic input field and userEmail in the plain email field.
     */
    public List<FeedItem> getFeed(String userEmail, int startPageIndex, int endPageIndex
            , String selectedCategory) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.GET_FEED);

        ApiServiceRequest request = new ApiServiceRequest.Builder()
                .setEmail(userEmail).setStartPageIndex(startPageIndex).setEndPageIndex(endPageIndex)
                .setInput(selectedCategory).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse feedResponse = new ApiServiceResponse(response.getResponse());
        return feedResponse.parseFeed();
    }

    /**
     * Shares the RETRIEVE_COMMENTS endpoint with getUserComments; the requests differ only in
     * which of product ID, producer ID or user email they set. An unknown operationID returns null
     * rather than an empty list, so callers must check for null.
     */
    public List<FeedItem> getProductProducersComments(int operationID, String loginUserEmail
            , String entityID, int startPageIndex, int endPageIndex) throws IOException {
        ApiServiceRequest request = null;
        switch (operationID) {
            case Operations.GET_PRODUCT_COMMENTS:
                request = new ApiServiceRequest.Builder().setLoginUserEmail(loginUserEmail)
                        .setProductId(entityID)
                        .setStartPageIndex(startPageIndex)
                        .setEndPageIndex(endPageIndex)
                        .build();
                break;
            case Operations.GET_PRODUCER_COMMENTS:
                request = new ApiServiceRequest.Builder().setLoginUserEmail(loginUserEmail)
                        .setProducerId(entityID)
                        .setStartPageIndex(startPageIndex)
                        .setEndPageIndex(endPageIndex)
                        .build();
                break;
        }

        if (request != null) {
            String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.RETRIEVE_COMMENTS);

            RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                    .buildPostRequest(request.toJson()));
            ApiServiceResponse feedResponse = new ApiServiceResponse(response.getResponse());
            return feedResponse.parseFeed();
        }

        return null;
    }


    /**
     * Only GET_USER_COMMENTS builds a request; any other operationID returns null. userEmail goes
     * in the user-email field and loginUserEmail in the login-user field.
     */
    public List<FeedItem> getUserComments(int operationID, String userEmail, String loginUserEmail
            , int startPageIndex, int endPageIndex) throws IOException {
        ApiServiceRequest request = null;
        switch (operationID) {
            case Operations.GET_USER_COMMENTS:
                request = new ApiServiceRequest.Builder().setLoginUserEmail(loginUserEmail)
                        .setUserEmail(userEmail)
                        .setStartPageIndex(startPageIndex)
                        .setEndPageIndex(endPageIndex)
                        .build();
                break;
        }

        if (request != null) {
            String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.RETRIEVE_COMMENTS);

            RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                    .buildPostRequest(request.toJson()));
            ApiServiceResponse feedResponse = new ApiServiceResponse(response.getResponse());
            return feedResponse.parseFeed();
        }

        return null;
    }

    /**
     * Field mapping differs from the comment queries: userEmail is set with setUserEmail but
     * loginUserEmail with setEmail, not setLoginUserEmail.
     */
    public User getUser(String userEmail, String loginUserEmail) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.GET_USER_PROFILE);

        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(userEmail)
                .setEmail(loginUserEmail).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse userResponse = new ApiServiceResponse(response.getResponse());
        return userResponse.parseUser();
    }

    /**
     * Shares RETRIEVE_USER with getFollowers. This call sets the search input, while getFollowers
     * sets the follow flag, and the reply is parsed as a flat list of users.
     */
    public List<User> searchUsers(String userEmail, String userInput) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.RETRIEVE_USER);

        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(userEmail)
                .setSearchInput(userInput).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse userResponse = new ApiServiceResponse(response.getResponse());
        return userResponse.parseUsers();
    }

    /**
     * The reply is parsed into a SparseArray of user lists keyed by int, so several groups can
     * come back at once; the keys are whatever parseFollowers assigns.
     */
    public SparseArray<List<User>> getFollowers(String userEmail, boolean showFollow) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.RETRIEVE_USER);

        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(userEmail)
                .setFollow(showFollow).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse userResponse = new ApiServiceResponse(response.getResponse());
        return userResponse.parseFollowers();
    }

    /**
     * fromEmail and toEmail set the direction of the relation, so swapping them targets the other
     * user. unfollow sends the same body to a different endpoint.
     */
    public boolean follow(String fromEmail, String toEmail) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.FOLLOW);

        ApiServiceRequest request = new ApiServiceRequest.Builder()
                .setFromEmail(fromEmail)
                .setToEmail(toEmail).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));

        ApiServiceResponse userResponse = new ApiServiceResponse(response.getResponse());
        return userResponse.isSuccess();
    }

    public boolean unfollow(String fromEmail, String toEmail) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.UNFOLLOW);

        ApiServiceRequest request = new ApiServiceRequest.Builder()
                .setFromEmail(fromEmail)
                .setToEmail(toEmail).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));

        ApiServiceResponse userResponse = new ApiServiceResponse(response.getResponse());
        return userResponse.isSuccess();
    }

    /**
     * The email comes from the UserProfile singleton rather than a parameter, so the request
     * carries whatever email that profile holds at call time. categoryQueryFilter is set as the
     * category.
     */
    public List<ProductAutocomplete> getAutoCompleteProducts(String categoryQueryFilter) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.AUTOCOMPLETE_PRODUCTS);

        SearchProductProducerRequest request = new SearchProductProducerRequest
                .Builder(UserProfile.getInstance().getEmail()).setCategory(categoryQueryFilter)
                .build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse autocompleteProductsResponse
                = new ApiServiceResponse(response.getResponse());
        return autocompleteProductsResponse.parseAutocompleteProducts();
    }

    /**
     * Product and producer favorites share ADD_FAVORITE, and operationID decides whether entityID
     * is sent as a product or a producer ID. Any other ID returns false with no request, which the
     * caller cannot tell apart from a failure reported by the server.
     */
    public boolean addFavorite(int operationID, String userEmail, String entityID) throws IOException {
        ApiServiceRequest request = null;
        switch (operationID) {
            case Operations.ADD_FAVORITE_PRODUCT:
                request = new ApiServiceRequest.Builder().setUserEmail(userEmail)
                        .setProductId(entityID)
                        .build();
                break;
            case Operations.ADD_FAVORITE_PRODUCER:
                request = new ApiServiceRequest.Builder().setUserEmail(userEmail)
                        .setProducerId(entityID)
                        .build();
                break;
        }

        if (request != null) {
            String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.ADD_FAVORITE);

            RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                    .buildPostRequest(request.toJson()));
            ApiServiceResponse addFavoriteResponse
                    = new ApiServiceResponse(response.getResponse());
            return addFavoriteResponse.isSuccess();
        }

        return false;
    }

    /**
     * Mirrors addFavorite against REMOVE_FAVORITE, keyed by the two remove operation IDs.
     */
    public boolean removeFavorite(int operationID, String userEmail, String entityID) throws IOException {
        ApiServiceRequest request = null;
        switch (operationID) {
            case Operations.REMOVE_FAVORITE_PRODUCT:
                request = new ApiServiceRequest.Builder().setUserEmail(userEmail)
                        .setProductId(entityID)
                        .build();
                break;
            case Operations.REMOVE_FAVORITE_PRODUCER:
                request = new ApiServiceRequest.Builder().setUserEmail(userEmail)
                        .setProducerId(entityID)
                        .build();
                break;
        }

        if (request != null) {
            String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.REMOVE_FAVORITE);

            RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                    .buildPostRequest(request.toJson()));
            ApiServiceResponse removeFavoriteResponse
                    = new ApiServiceResponse(response.getResponse());
            return removeFavoriteResponse.isSuccess();
        }

        return false;
    }

    /**
     * The friend ID list goes into the body as given, and the reply is parsed the same way as in
     * searchUsers.
     */
    public List<User> searchFacebookUsers(String userEmail, ArrayList<String> facebookFriendsIds)
            throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.RETRIEVE_FACEBOOK_USER);

        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(userEmail)
                .setFacebookFriendsIds(facebookFriendsIds).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse userResponse = new ApiServiceResponse(response.getResponse());
        return userResponse.parseUsers();
    }

    /**
     * Parses locationJsonString first; if it is not valid JSON, the stack trace is printed and
     * false is returned without a request. Posts to ADD_PRODUCER_LOCATION, the same endpoint
     * addProductOnProducer uses, but here with a location object and no producer ID.
     */
    public boolean addProductLocation(String productId, String locationJsonString,
                                      String userEmail) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.ADD_PRODUCER_LOCATION);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(locationJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonObject is null only when the parse above threw.
        if (jsonObject != null) {
            ApiServiceRequest request = new ApiServiceRequest.Builder().setProductId(productId)
                    .setLocation(jsonObject).setLoginUserEmail(userEmail).build();
            RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                    .buildPostRequest(request.toJson()));
            ApiServiceResponse locationResponse = new ApiServiceResponse(response.getResponse());
            return locationResponse.isSuccess();
        }
        return false;
    }

    /**
     * Same endpoint as addProductLocation, but it sends a producer ID instead of a location and
     * returns the parsed Product rather than a success flag.
     */
    public Product addProductOnProducer(String productId,
                                        String producerId, String userEmail) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.ADD_PRODUCER_LOCATION);

        ApiServiceRequest request = new ApiServiceRequest.Builder().setProductId(productId)
                .setProducerId(producerId).setLoginUserEmail(userEmail).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse locationResponse = new ApiServiceResponse(response.getResponse());
        return locationResponse.parseProduct();
    }

    /**
     * Only the email is sent; the result is the reply's success flag.
     */
    public boolean resetPassword(String email) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.RESET_PASSWORD);
        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(email).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse resetPasswordResponse = new ApiServiceResponse(response.getResponse());
        return resetPasswordResponse.isSuccess();
    }

    /**
     * Email, confirmation token and new password travel together in one body; none of them is
     * validated here.
     */
    public boolean changePassword(String email, String confirmationToken, String newPassword)
            throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.CHANGE_PASSWORD);
        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(email)
                .setConfToken(confirmationToken).setNewPassword(newPassword).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse changePasswordResponse = new ApiServiceResponse(response.getResponse());
        return changePasswordResponse.isSuccess();
    }

    /**
     * Like register and login, the caller's JSON body is sent unchanged and the reply is parsed as
     * LoginUserData.
     */
    public LoginUserData updateUser(String requestBody) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.UPDATE_USER);

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(requestBody));
        ApiServiceResponse updateUserResponse = new ApiServiceResponse(response.getResponse());
        return updateUserResponse.parseLoginUserData();
    }

    /**
     * The comment is identified by commentId together with its producer and product IDs, all sent
     * as given.
     */
    public boolean deleteComment(String loginUserEmail, String producerId, String productID,
                                 String commentId) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.DELETE_COMMENT);
        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(loginUserEmail)
                .setProducerId(producerId).setProductId(productID).setCommentId(commentId).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse deleteCommentResponse = new ApiServiceResponse(response.getResponse());
        return deleteCommentResponse.isSuccess();
    }

    /**
     * The id parameter is sent as the producer ID, alongside the product ID, the comment ID, the
     * new text and the rating.
     */
    public boolean updateComment(String email, String id, String productID, String commentId,
                                 String comment, float rating) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.UPDATE_COMMENT);
        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(email)
                .setProducerId(id).setProductId(productID).setCommentId(commentId)
                .setCommentText(comment).setRating(rating).build();

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse updateCommentResponse = new ApiServiceResponse(response.getResponse());
        return updateCommentResponse.isSuccess();
    }

    /**
     * Sends the user email and the product ID; the result is the success flag.
     */
    public boolean deleteProduct(String userEmail, String productID) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.DELETE_PRODUCT);
        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(userEmail)
                .setProductId(productID).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse deleteProductResponse = new ApiServiceResponse(response.getResponse());
        return deleteProductResponse.isSuccess();
    }

    /**
     * Same as deleteProduct, but with the producer ID in place of the product ID.
     */
    public boolean deleteProducer(String loginUserEmail, String producerId) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.DELETE_PRODUCER);
        ApiServiceRequest request = new ApiServiceRequest.Builder().setUserEmail(loginUserEmail)
                .setProducerId(producerId).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse deleteProducerResponse = new ApiServiceResponse(response.getResponse());
        return deleteProducerResponse.isSuccess();
    }

    /**
     * The caller's JSON body is sent unchanged, and the reply is parsed into the updated Product.
     */
    public Product updateProduct(String requestBody) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.UPDATE_PRODUCT);

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl).buildPostRequest(requestBody));
        ApiServiceResponse updateProductResponse = new ApiServiceResponse(response.getResponse());
        return updateProductResponse.parseProduct();
    }

    /**
     * Same flow as updateProduct, parsed into a Producer.
     */
    public Producer updateProducer(String requestBody) throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.UPDATE_PRODUCER);

        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(requestBody));
        ApiServiceResponse updateProducerResponse = new ApiServiceResponse(response.getResponse());
        return updateProducerResponse.parseProducer();
    }

    /**
     * One endpoint serves every report target. All IDs are set as passed, so the caller chooses
     * the reported product, producer, comment or user by which fields it fills.
     */
    public boolean report(String loginUserEmail, String productId, String producerId,
                          String commentId, String userEmail)
            throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.REPORT);
        ApiServiceRequest request = new ApiServiceRequest.Builder()
                .setLoginUserEmail(loginUserEmail).setProductId(productId)
                .setProducerId(producerId).setCommentId(commentId).setUserEmail(userEmail)
                .build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));
        ApiServiceResponse reportResponse = new ApiServiceResponse(response.getResponse());
        return reportResponse.isSuccess();
    }

    /**
     * Block and unblock send the same two-field body; only the endpoint differs.
     */
    public boolean blockUser(String loginUserEmail, String otherUserEmail)
            throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.BLOCK);

        ApiServiceRequest request = new ApiServiceRequest.Builder()
                .setLoginUserEmail(loginUserEmail).setUserEmail(otherUserEmail).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));

        ApiServiceResponse blockResponse
                = new ApiServiceResponse(response.getResponse());
        return blockResponse.isSuccess();
    }

    public boolean unblockUser(String loginUserEmail, String otherUserEmail)
            throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.UNBLOCK);

        ApiServiceRequest request = new ApiServiceRequest.Builder()
                .setLoginUserEmail(loginUserEmail).setUserEmail(otherUserEmail).build();
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl)
                .buildPostRequest(request.toJson()));

        ApiServiceResponse blockResponse
                = new ApiServiceResponse(response.getResponse());
        return blockResponse.isSuccess();
    }

    /**
     * The only GET call. The raw body is returned without ApiServiceResponse, so no parsing or
     * success check is applied.
     */
    public String getTerms() throws IOException {
        String proxyUrl = ProxyUrl.buildProxyUrl(ProxyUrl.GET_TERMS);
        RestHttpResponse response = RestHttpClient.request(new RestHttpRequestBuilder(proxyUrl).buildGetRequest());
        return response.getResponse();
    }
}
