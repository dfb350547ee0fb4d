/*
 * Holds the client's login state and hands one shared OkHttp client plus a `baseUrl` to a set of
 * per-resource requesters, which are exposed as public fields. `login` posts credentials and
 * stores the returned token, and `logout` clears it again. The request interceptor reads the
 * `userToken` field on every call, and the requesters get `getUserId` as a supplier, so all of
 * them see the current login state at request time rather than a copy taken at construction. Until
 * `login` succeeds, the token is a `NotLoggedInClientError`.
 */
package no.syvelor.client;

import io.vavr.control.Either;

import no.syvelor.client.model.ContentVersion;
import no.syvelor.client.model.Credentials;
import no.syvelor.client.model.UserToken;
import no.syvelor.client.requests.AreaGroupRequester;
import no.syvelor.client.requests.AreaMappingRequester;
import no.syvelor.client.requests.AreaMetaRequester;
import no.syvelor.client.requests.AreaRequester;
import no.syvelor.client.requests.CompositeAreaRequester;
import no.syvelor.client.requests.EventActionRequester;
import no.syvelor.client.requests.EventInstanceRequester;
import no.syvelor.client.requests.EventRequester;
import no.syvelor.client.requests.HttpUtility;
import no.syvelor.client.requests.MapPresetRequester;
import no.syvelor.client.requests.MapResourceRequester;
import no.syvelor.client.requests.PortPlanRequester;
import no.syvelor.client.requests.SatelliteListRequester;
import no.syvelor.client.requests.UIPropertiesRequester;
import no.syvelor.client.requests.UserServicesRequester;
import no.syvelor.client.requests.VesselCommonRequester;
import no.syvelor.client.requests.VesselListRequester;
import no.syvelor.client.requests.VesselMetaRequester;
import no.syvelor.client.requests.VesselRequester;
import no.syvelor.client.requests.errors.ClientError;
import no.syvelor.client.requests.errors.NotLoggedInClientError;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class SyvelorApiClient extends HttpUtility{
  private final OkHttpClient httpClient;
  private final HttpUrl baseUrl;
  public final VesselRequester vessels;
  public final AreaRequester areas;
  public final AreaGroupRequester areaGroups;
  public final EventActionRequester eventActions;
  public final EventRequester events;
  public final MapPresetRequester mapPresets;
  public final PortPlanRequester portPlans;
  public final VesselMetaRequester vesselMetas;
  public final AreaMetaRequester areaMetas;
  public final VesselCommonRequester vesselCommon;
  public final UIPropertiesRequester uiProps;
  public final VesselListRequester vesselLists;
  public final EventInstanceRequester eventInstances;
  public final UserServicesRequester userServices;
  public final MapResourceRequester mapResources;
  public final CompositeAreaRequester compositeAreas;
  public final SatelliteListRequester satelliteLists;
  public final AreaMappingRequester areaMapping;

  /**
   * Mutable and read by the interceptor lambda on each request, so a later `login` or `logout`
   * changes the headers of all requesters at once.
   */
  private Either<ClientError, UserToken> userToken = Either.left(new NotLoggedInClientError());

  public SyvelorApiClient(HttpUrl baseUrl) {
    this(baseUrl, HttpLoggingInterceptor.Level.NONE);
  }

  public SyvelorApiClient(HttpUrl baseUrl, HttpLoggingInterceptor.Level verboseLoggingLevel){
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    // The logging interceptor is added before the auth interceptor, so it logs the request before
    // the bearer header and `user` parameter are added.
    loggingInterceptor.setLevel(verboseLoggingLevel);

    // Adds the bearer token and user id to every request once logged in
    httpClient = new OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor(chain -> {
          // The builder is copied from the incoming request, and its URL is replaced only when a
          // token is present; when not logged in, the request goes out unchanged.
          Request.Builder request = chain.request().newBuilder();
          Request.Builder authed = userToken
              .map(ut ->
                      request.addHeader("Authorization", "Bearer " + ut.token)
                          .url(chain.request().url().newBuilder().addQueryParameter("user", "" + ut.userId).build())
              ).getOrElse(request);

          return chain.proceed(authed.build());
        })
        .build();

    this.baseUrl = baseUrl;
    vessels = new VesselRequester(httpClient, baseUrl);
    areas = new AreaRequester(httpClient, baseUrl);
    areaGroups =  new AreaGroupRequester(httpClient, baseUrl);
    // Requesters given `this::getUserId` call it lazily, so building them before login is fine;
    // the others only need the shared client and base URL.
    eventActions = new EventActionRequester(httpClient, baseUrl, this::getUserId);
    events = new EventRequester(baseUrl, httpClient, this::getUserId);
    mapPresets = new MapPresetRequester(httpClient, baseUrl, this::getUserId);
    portPlans = new PortPlanRequester(httpClient, baseUrl, this::getUserId);
    vesselMetas = new VesselMetaRequester(httpClient, baseUrl, this::getUserId);
    areaMetas = new AreaMetaRequester(httpClient, baseUrl, this::getUserId);
    vesselCommon = new VesselCommonRequester(httpClient, baseUrl);
    uiProps = new UIPropertiesRequester(httpClient, baseUrl, this::getUserId);
    vesselLists = new VesselListRequester(httpClient, baseUrl, this::getUserId);
    eventInstances = new EventInstanceRequester(httpClient, baseUrl, this::getUserId);
    userServices = new UserServicesRequester(httpClient, baseUrl, this::getUserId);
    mapResources = new MapResourceRequester(httpClient, baseUrl, this::getUserId);
    compositeAreas = new CompositeAreaRequester(httpClient, baseUrl, this::getUserId);
    satelliteLists = new SatelliteListRequester(httpClient, baseUrl, this::getUserId);
    areaMapping = new AreaMappingRequester(httpClient, baseUrl, this::getUserId);
  }

  public Either<ClientError, UserToken> login(Credentials credentials){
    // On success the token is stored before it is returned, so any request made after this call is
    // authenticated; a failed login leaves the previous token in place.
    return postRequest(baseUrl.newBuilder().addPathSegment("auth").build(), credentials, Credentials.CODEC, UserToken.CODEC)
            .map(ut -> {
              setUserToken(ut);
              return ut;
            });
  }

  /**
   * The server's auth resource is deleted, and once that succeeds the stored token is dropped, so
   * later calls are not logged in.
   */
  public Either<ClientError, Boolean> logout(){
    return deleteRequest(baseUrl.newBuilder().addPathSegment("auth").build())
            .map(deleted -> {
              userToken = Either.left(new NotLoggedInClientError());
              return deleted;
            });
  }

  public Either<ClientError, ContentVersion> getContentVersion(){
    // When not logged in, the URL stays a `Left`. With user id 42, the path becomes
    // `users/42/version` under `baseUrl`, and the interceptor also appends `user=42`.
    Either<ClientError, HttpUrl> url = getUserId()
        .map(uid -> baseUrl.newBuilder()
            .addPathSegments("users/" + uid)
            .addPathSegment("version")
            .build());

    return getRequest(url, ContentVersion.CODEC);
  }

  /**
   * Gives the inherited `postRequest`, `getRequest` and `deleteRequest` helpers the same
   * intercepted client, so `login`, `logout` and `getContentVersion` share its logging and auth.
   */
  @Override
  protected OkHttpClient getHttpClient() {
    return httpClient;
  }

  private void setUserToken(UserToken userToken){
    this.userToken = Either.right(userToken);
  }

  public Either<ClientError, Integer> getUserId(){
    return userToken.map(ut -> ut.userId);
  }
}
