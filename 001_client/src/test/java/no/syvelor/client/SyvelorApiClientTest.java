/*
 * Tests SyvelorApiClient end to end against a local MockWebServer. Each test queues canned
 * responses, makes calls through the client's requesters, then takes the recorded requests in
 * order and checks method, path, query, headers and body. The helpers share one pattern: respond
 * queues a reply before the call, login consumes the auth exchange, and expect pulls the next
 * request and checks the bearer token. Further tests cover calls made before login, a failed
 * re-login, status and parse failures, CSV edge cases and the regrouping of event actions.
 */
package no.syvelor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vavr.collection.HashSet;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.UUID;

import net.hamnaberg.json.Json;

import no.syvelor.client.model.AreaMapping;
import no.syvelor.client.model.BBox;
import no.syvelor.client.model.Credentials;
import no.syvelor.client.model.EventActions;
import no.syvelor.client.model.MailRecipient;
import no.syvelor.client.model.MailTemplate;
import no.syvelor.client.model.PortPlan;
import no.syvelor.client.model.PortPlanAttachmentMeta;
import no.syvelor.client.model.SmsCatalog;
import no.syvelor.client.model.SmsRecepient;
import no.syvelor.client.model.SmsTemplate;
import no.syvelor.client.model.TimeseriesVessel;
import no.syvelor.client.model.VesselInfo;
import no.syvelor.client.model.VesselList;
import no.syvelor.client.model.VirtualVesselInfo;
import no.syvelor.client.requests.errors.ClientError;
import no.syvelor.client.requests.errors.NotLoggedInClientError;
import no.syvelor.client.requests.errors.ParseClientError;
import no.syvelor.client.requests.errors.ResponseClientError;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each kind of call through SyvelorApiClient against a MockWebServer: the request that goes out
 * and the value that comes back.
 */
class SyvelorApiClientTest {
  /**
   * Full JSON for one plan, with keys in the order the codec writes them, because portPlans
   * compares request bodies with this string byte for byte. Absent options are written as null,
   * and delta is written as "30 minutes".
   */
  static final String PORT_PLAN = "{\"id\":5,\"vessel_id\":null,\"virtual_vessel_id\":null,\"user_id\":7,\"area_id\":2,"
      + "\"eta\":\"2026-12-17T10:00:00.000Z\",\"etd\":null,\"delta\":\"30 minutes\",\"lat\":59.9,\"lon\":10.7,"
      + "\"description\":\"Kai 3\",\"heading\":180.0,\"ata\":null,\"atd\":null,\"hidden\":false,\"type\":\"cruise\","
      + "\"origin\":{\"system_ref\":\"ssn\",\"ext_id\":\"A1\"}}";

  /**
   * A new server and client are built for each test, so queued responses and recorded requests
   * never leak between tests.
   */
  MockWebServer server;
  SyvelorApiClient client;

  @BeforeEach
  void start() throws Exception {
    // UTC as the default zone makes DateTimes built without a zone, such as from in the history
    // test, print as 10:00:00.000Z. It also lets new DateTime(1000) equal the value parsed from
    // the CSV.
    DateTimeZone.setDefault(DateTimeZone.UTC);
    server = new MockWebServer();
    server.start();
    // server.url gives a random local port; every path asserted below starts with /api/ because of
    // this base.
    client = new SyvelorApiClient(server.url("/api/"));
  }

  @AfterEach
  void stop() throws Exception {
    server.shutdown();
  }

  /**
   * Puts the client in the logged-in state as user 7 with token tok, which expect then requires on
   * every request.
   */
  void login() throws Exception {
    // The response has to be queued before login, because MockWebServer answers requests in the
    // order responses were enqueued.
    server.enqueue(new MockResponse().setBody("{\"user_id\":7,\"token\":\"tok\"}"));
    client.login(new Credentials("u", "p"));
    // Removes the auth request from the recorded queue; without this, the next expect would read
    // POST /api/auth instead of the call under test.
    server.takeRequest();
  }

  /**
   * Queues one reply for the next request; a test that makes several calls must queue one reply
   * per call, in order.
   */
  void respond(int code, String body) {
    server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
  }

  /** Takes the next request and checks its method, path with query, and bearer token. */
  RecordedRequest expect(String method, String path) throws Exception {
    // Blocks until a request has arrived, so it must be called after the client call that sends
    // the request.
    RecordedRequest r = server.takeRequest();
    String query = r.getRequestUrl().query();
    // query() is null when there is no query, and no "?" is added in that case; for example,
    // DELETE plus /api/auth plus ?user=7 gives "DELETE /api/auth?user=7".
    assertEquals(method + " " + path, r.getMethod() + " " + r.getRequestUrl().encodedPath() + (query == null ? "" : "?" + query));
    // Each call after login must carry the token from the login response, as "Bearer tok".
    assertEquals("Bearer tok", r.getHeader("Authorization"));
    return r;
  }

  @Test
  void loginSendsCredentialsAndLogoutDeletesAuth() throws Exception {
    respond(200, "{\"user_id\":7,\"token\":\"tok\"}");
    assertEquals(7, client.login(new Credentials("u", "p")).get().userId);
    RecordedRequest r = server.takeRequest();
    assertEquals("POST /api/auth", r.getMethod() + " " + r.getPath());
    // The login request itself carries no Authorization header, since no token exists yet.
    assertNull(r.getHeader("Authorization"));
    // The credentials go out as JSON, with username before password.
    assertEquals("{\"username\":\"u\",\"password\":\"p\"}", r.getBody().readUtf8());
    assertEquals(Either.right(7), client.getUserId());

    // An empty 200 body still counts as success, so logout gives Right(true).
    respond(200, "");
    assertEquals(Either.right(true), client.logout());
    // Logout sends the user id only in the query, as user=7.
    expect("DELETE", "/api/auth?user=7");
  }

  @Test
  void contentVersionOfTheUser() throws Exception {
    login();
    respond(200, "{\"version\":12}");
    assertEquals(12, client.getContentVersion().get().version);
    // User-scoped calls put the id both in the path, /users/7, and in the query, user=7.
    expect("GET", "/api/users/7/version?user=7");
  }

  @Test
  void liveVesselsAndVesselInfo() throws Exception {
    login();
    // The snapshot JSON uses camelCase keys, unlike the snake_case keys of the user models.
    respond(200, "[{\"mmsi\":257000000,\"speedOverGround\":12.5,\"highAccuracy\":true,\"longitude\":10.7,\"latitude\":59.9,"
        + "\"courseOverGround\":90.0,\"received\":\"2026-12-17T10:00:00.000Z\",\"source\":\"ais\"}]");
    assertEquals(59.9, client.vessels.getLiveVessels().get().head().latitude);
    expect("GET", "/api/vessels/snapshot?user=7");

    UUID id = UUID.randomUUID();
    // The vessel info CSV is semicolon separated with a header row; imo and eta are empty, and
    // received is 1000, read as epoch milliseconds, as the assert below shows.
    String csv = "id;mmsi;imo;name;callsign;pos_device;draught;destination;dim_a;dim_b;dim_c;dim_d;ship_type;eta;received\n"
        + id + ";257000000;;FJORD;LABC;1;5.5;OSLO;10;20;3;4;60;;1000\n";
    respond(200, csv);
    VesselInfo info = client.vessels.getVesselsInfo().get().head();
    assertEquals(Option.of("FJORD"), info.name);
    assertEquals(new DateTime(1000), info.received);
    // The CSV form is requested with an Accept header of text/csv.
    assertEquals("text/csv", expect("GET", "/api/vessels/info?user=7").getHeader("Accept"));

    respond(200, csv);
    assertEquals(1, client.vessels.getVesselsInfoNoCache().get().size());
    // nocache is a bare query flag with no value, placed before user.
    expect("GET", "/api/vessels/info?nocache&user=7");

    // A single vessel's info comes back as JSON rather than CSV, with only id, mmsi and received
    // given.
    String json = "{\"id\":\"" + id + "\",\"mmsi\":257000000,\"received\":\"2026-12-17T10:00:00.000Z\"}";
    respond(200, json);
    assertEquals(Option.of(257000000), client.vessels.getVesselInfo(257000000).get().mmsi);
    expect("GET", "/api/vessels/info/257000000?user=7");

    respond(200, "");
    assertEquals(Either.right(true), client.vessels.upsertVesselInfo(info));
    // dim_a of 10 in the CSV is sent back as bow_distance 10.0 in the JSON body.
    assertTrue(expect("POST", "/api/vessels/info?user=7").getBody().readUtf8().contains("\"bow_distance\":10.0"));
  }

  @Test
  void historyByBoundingBoxOrMmsi() throws Exception {
    login();
    DateTime from = new DateTime(2026, 12, 17, 10, 0);
    DateTime to = from.plusHours(1);
    // Each history row is millis;mmsi;speed;longitude;latitude;course, so the fifth field, 59.9,
    // becomes the latitude.
    respond(200, "1000;257000000;12.5;10.7;59.9;90.0\n");
    TimeseriesVessel tv = client.vessels.getHistory(from, to, Option.of(new BBox(4.5, 58.0, 11.0, 62.0))).get().head();
    assertEquals(257000000, tv.mmsi);
    assertEquals(59.9, tv.latitude);
    // The bounding box is sent as llx,lly,urx,ury, giving bbox=4.5,58.0,11.0,62.0, between the ISO
    // from and to values and user.
    expect("GET", "/api/vessels/history?from=2026-12-17T10:00:00.000Z&to=2026-12-17T11:00:00.000Z&bbox=4.5,58.0,11.0,62.0&user=7");

    // Two rows give two entries; the per-mmsi form puts the mmsi in the path and sends no bbox.
    respond(200, "1000;257000000;12.5;10.7;59.9;90.0\n2000;257000000;12.0;10.8;59.8;91.0\n");
    assertEquals(2, client.vessels.getHistory(257000000, from, to).get().size());
    expect("GET", "/api/vessels/history/257000000?from=2026-12-17T10:00:00.000Z&to=2026-12-17T11:00:00.000Z&user=7");
  }

  @Test
  void virtualVessels() throws Exception {
    login();
    UUID id = UUID.randomUUID();
    // The dimension_reference member maps port to portDistance, as the assert on 3.0 shows.
    String json = "{\"id\":\"" + id + "\",\"name\":\"Ghost\",\"dimension_reference\":{\"bow\":1.0,\"stern\":2.0,\"port\":3.0,\"starboard\":4.0}}";
    respond(200, "[" + json + "]");
    VirtualVesselInfo v = client.vessels.getVirtualVesselInfos().get().head();
    assertEquals(3.0, v.dimensions.get().portDistance);
    expect("GET", "/api/vessels/virtual?user=7");

    respond(200, json);
    // Upsert returns the vessel decoded from the response body, not the argument it was given.
    assertEquals("Ghost", client.vessels.upsertVirtualVesselInfo(v).get().name);
    assertTrue(expect("POST", "/api/vessels/virtual?user=7").getBody().readUtf8().contains("\"port\":3.0"));

    respond(200, "");
    assertEquals(Either.right(true), client.vessels.deleteVirtualVesselInfo(id));
    expect("DELETE", "/api/vessels/virtual/" + id + "?user=7");
  }

  @Test
  void eventActions() throws Exception {
    login();
    respond(200, "{\"sms_actions\":[],\"mail_actions\":[],\"push_actions\":[{\"event_id\":4,\"message\":\"Hei\"}],\"self_trigged_actions\":[]}");
    // The per-event read returns an Either holding an Option, so both get calls are needed to
    // reach the value.
    EventActions one = client.eventActions.getAllEventActions(4).get().get();
    assertEquals("Hei", one.pushActions.head().message);
    expect("GET", "/api/users/7/events/4/notifications?user=7");

    respond(200, "");
    assertEquals(Either.right(true), client.eventActions.upsertEventActions(4, one));
    assertTrue(expect("POST", "/api/users/7/events/4/notifications?user=7").getBody().readUtf8().contains("\"message\":\"Hei\""));
  }

  @Test
  void smsCatalogsRecipientsAndTemplates() throws Exception {
    login();
    // This string is both the response and the expected request body, so its key order has to
    // match the encoder's; the spelling recepients is what goes over the wire.
    String catalog = "{\"id\":3,\"user_id\":7,\"name\":\"Crew\",\"recepients\":[1]}";
    respond(200, "[" + catalog + "]");
    assertEquals("Crew", client.eventActions.getSmsCatalogs().get().head().name);
    expect("GET", "/api/users/7/notifications/catalogs/sms?user=7");
    respond(200, catalog);
    assertEquals(HashSet.of(1), client.eventActions.getSmsCatalogs(3).get().get().recepients);
    expect("GET", "/api/users/7/notifications/catalogs/sms/3?user=7");
    // Adding a catalog returns the new id, parsed from a bare number body.
    respond(200, "3");
    SmsCatalog c = new SmsCatalog(3, 7, "Crew", HashSet.of(1));
    assertEquals(Either.right(3), client.eventActions.addSmsCatalog(c));
    assertEquals(catalog, expect("POST", "/api/users/7/notifications/catalogs/sms?user=7").getBody().readUtf8());
    respond(200, "");
    assertEquals(Either.right(true), client.eventActions.updateSmsCatalog(c));
    // A catalog update uses PATCH with the id in the path.
    expect("PATCH", "/api/users/7/notifications/catalogs/sms/3?user=7");
    respond(200, "");
    assertEquals(Either.right(true), client.eventActions.deleteSmsCatalog(3));
    expect("DELETE", "/api/users/7/notifications/catalogs/sms/3?user=7");

    respond(200, "[{\"id\":1,\"user_id\":7,\"name\":null,\"phone_number\":\"+4799999999\"}]");
    assertEquals("+4799999999", client.eventActions.getSmsRecepients().get().head().phoneNumber);
    expect("GET", "/api/users/7/notifications/recepients/sms?user=7");
    respond(200, "8");
    assertEquals(Either.right(8), client.eventActions.addSmsRecepient(new SmsRecepient(0, 7, Option.none(), "+47")));
    expect("POST", "/api/users/7/notifications/recepients/sms?user=7");

    respond(200, "[{\"id\":2,\"user_id\":7,\"name\":\"Delay\",\"text\":\"Late\"}]");
    SmsTemplate t = client.eventActions.getSmsTemplates().get().head();
    assertEquals("Late", t.text);
    expect("GET", "/api/users/7/notifications/templates/sms?user=7");
    respond(200, "");
    assertEquals(Either.right(true), client.eventActions.updateSmsTemplate(t));
    // An SMS template update uses POST with the id in the path, not PATCH.
    expect("POST", "/api/users/7/notifications/templates/sms/2?user=7");
  }

  @Test
  void mailCatalogsRecipientsAndTemplates() throws Exception {
    login();
    respond(200, "[{\"id\":4,\"user_id\":7,\"name\":\"Office\",\"recepients\":[2]}]");
    assertEquals("Office", client.eventActions.getMailCatalogs().get().head().name);
    expect("GET", "/api/users/7/notifications/catalogs/mail?user=7");
    respond(200, "");
    assertEquals(Either.right(true), client.eventActions.updateMailRecipient(new MailRecipient(9, 7, Option.of("Ola"), "ola@example.org")));
    // A name given as Some is written as a plain string, with the keys in field order.
    assertEquals("{\"id\":9,\"user_id\":7,\"name\":\"Ola\",\"mail_address\":\"ola@example.org\"}",
        expect("PATCH", "/api/users/7/notifications/recepients/mail/9?user=7").getBody().readUtf8());
    // Adding a mail template returns the new id, 5, taken from the body.
    respond(200, "5");
    assertEquals(Either.right(5), client.eventActions.addMailTemplates(new MailTemplate(0, 7, "Delay", "Late", "We are late")));
    expect("POST", "/api/users/7/notifications/templates/mail?user=7");
    respond(200, "");
    assertEquals(Either.right(true), client.eventActions.deleteMailTemplate(5));
    expect("DELETE", "/api/users/7/notifications/templates/mail/5?user=7");
  }

  @Test
  void portPlans() throws Exception {
    login();
    respond(200, "[" + PORT_PLAN + "]");
    PortPlan plan = client.portPlans.getPortPlans().get().head();
    assertEquals("Kai 3", plan.description);
    expect("GET", "/api/users/7/portplans?user=7");
    respond(200, "5");
    assertEquals(Either.right(5), client.portPlans.addPortPlan(plan));
    // The body sent equals PORT_PLAN, so decoding then encoding a plan gives back identical JSON.
    assertEquals(PORT_PLAN, expect("POST", "/api/users/7/portplans?user=7").getBody().readUtf8());
    respond(200, PORT_PLAN);
    assertEquals(Option.of(PortPlan.Type.CRUISE), client.portPlans.getPortPlan(5).get().get().type);
    expect("GET", "/api/users/7/portplans/5?user=7");
    respond(200, "");
    assertEquals(Either.right(true), client.portPlans.updatePortPlan(plan));
    // A single plan update is a PUT to the plan's own id.
    expect("PUT", "/api/users/7/portplans/5?user=7");
    respond(200, "");
    assertEquals(Either.right(true), client.portPlans.deletePortPlan(5));
    expect("DELETE", "/api/users/7/portplans/5?user=7");
    respond(200, "");
    assertEquals(Either.right(true), client.portPlans.upsertPortPlans(List.of(plan)));
    // A bulk upsert is a PUT of a JSON array to the collection path.
    assertEquals("[" + PORT_PLAN + "]", expect("PUT", "/api/users/7/portplans?user=7").getBody().readUtf8());
    respond(200, "");
    assertEquals(Either.right(true), client.portPlans.deletePortPlans(List.of(plan.origin.get())));
    // Deleting by origin sends a DELETE to the collection, with an array of origin objects in the
    // body.
    assertEquals("[{\"system_ref\":\"ssn\",\"ext_id\":\"A1\"}]", expect("DELETE", "/api/users/7/portplans?user=7").getBody().readUtf8());
  }

  @Test
  void portPlanAttachments() throws Exception {
    login();
    String meta = "{\"id\":1,\"port_plan_id\":5,\"file_name\":\"plan.pdf\",\"size\":3}";
    respond(200, "[" + meta + "]");
    PortPlanAttachmentMeta m = client.portPlans.getPortPlanAttachmentMetas(5).get().head();
    assertEquals("plan.pdf", m.fileName);
    expect("GET", "/api/users/7/portplans/5/attachments?user=7");
    respond(200, "[" + meta + "]");
    assertEquals(1, client.portPlans.getAllPortPlanAttachmentMetas().get().size());
    // A literal * in place of the plan id reads the attachments of all plans.
    expect("GET", "/api/users/7/portplans/*/attachments?user=7");
    respond(200, "abc");
    // The attachment comes back as raw bytes, here the three bytes of abc.
    assertEquals("abc", new String(client.portPlans.getPortPlanAttachment(5, 1).get()));
    expect("GET", "/api/users/7/portplans/5/attachments/1?user=7");
    respond(200, "1");
    assertEquals(Either.right(1), client.portPlans.addPortPlanAttachment(5, "Kart over Tromsø.pdf", "abc".getBytes()));
    RecordedRequest upload = expect("POST", "/api/users/7/portplans/5/attachments?user=7");
    // The file name is form-encoded in Content-Disposition: spaces become +, and ø becomes %C3%B8,
    // its two UTF-8 bytes.
    assertEquals("attachment; filename=\"Kart+over+Troms%C3%B8.pdf\"", upload.getHeader("Content-Disposition"));
    assertEquals("abc", upload.getBody().readUtf8());
    respond(200, "");
    assertEquals(Either.right(true), client.portPlans.deletePortPlanAttachment(5, 1));
    expect("DELETE", "/api/users/7/portplans/5/attachments/1?user=7");
  }

  @Test
  void portPlanResources() throws Exception {
    login();
    String resources = "{\"port_plan_id\":5,\"resources\":{\"tugs\":2}}";
    respond(200, resources);
    assertEquals(5, client.portPlans.getPortPlanResources(5).get().portPlanId);
    expect("GET", "/api/users/7/portplans/5/resources?user=7");
    respond(200, "[" + resources + "]");
    assertEquals(1, client.portPlans.getAllPortPlanResources().get().size());
    expect("GET", "/api/users/7/portplans/*/resources?user=7");
    respond(200, "");
    assertEquals(Either.right(true), client.portPlans.updatePortPlanResources(5, Json.jObject("tugs", Json.jNumber(3))));
    // Only the resources value is sent, not the port_plan_id wrapper seen in the responses.
    assertEquals("{\"tugs\":3}", expect("POST", "/api/users/7/portplans/5/resources?user=7").getBody().readUtf8());
  }

  @Test
  void vesselLists() throws Exception {
    login();
    String list = "{\"id\":2,\"user_id\":7,\"name\":\"Ferries\",\"vessels\":[257000000]}";
    respond(200, "[" + list + "]");
    VesselList vl = client.vesselLists.getAll().get().head();
    assertEquals(HashSet.of(257000000), vl.vessels);
    expect("GET", "/api/users/7/vessel_lists?user=7");
    respond(200, list);
    // Adding a vessel list returns the whole list decoded from the body, unlike catalogs and
    // recipients, which return only an id.
    assertEquals(2, client.vesselLists.addVesselList(vl).get().id);
    assertEquals(list, expect("POST", "/api/users/7/vessel_lists?user=7").getBody().readUtf8());
    respond(200, "");
    assertEquals(Either.right(true), client.vesselLists.updateVesselList(vl));
    expect("PUT", "/api/users/7/vessel_lists/2?user=7");
    respond(200, "");
    assertEquals(Either.right(true), client.vesselLists.deleteVesselList(2));
    expect("DELETE", "/api/users/7/vessel_lists/2?user=7");
  }

  @Test
  void servicesSatelliteListsAndAreaMappings() throws Exception {
    login();
    respond(200, "[{\"id\":1,\"name\":\"AIS\"}]");
    assertEquals("AIS", client.userServices.getServices().get().head().name);
    expect("GET", "/api/users/7/services?user=7");

    respond(200, "[1,2]");
    assertEquals(List.of(1, 2), client.satelliteLists.getVesselListIds().get());
    expect("GET", "/api/users/7/sat_vessel_lists?user=7");
    respond(200, "[3]");
    // The update returns the id list that the server echoes, here [3].
    assertEquals(List.of(3), client.satelliteLists.updateVesselListIds(List.of(3)).get());
    assertEquals("[3]", expect("PUT", "/api/users/7/sat_vessel_lists?user=7").getBody().readUtf8());

    // The external_provider value ssnnor is the one that Provider.SSN_NORWAY puts in the path
    // below.
    String mapping = "{\"area_id\":2,\"external_area_id\":\"NO-OSL\",\"external_provider\":\"ssnnor\",\"user_id\":7}";
    respond(200, "[" + mapping + "]");
    assertEquals("NO-OSL", client.areaMapping.getAll().get().head().externalAreaId);
    expect("GET", "/api/users/7/area_mappings?user=7");
    respond(200, "[" + mapping + "]");
    AreaMapping am = client.areaMapping.getAllForProvider(AreaMapping.Provider.SSN_NORWAY).get().head();
    expect("GET", "/api/users/7/area_mappings/ssnnor?user=7");
    respond(200, "[" + mapping + "]");
    assertEquals(2, client.areaMapping.updateForProvider(List.of(am), AreaMapping.Provider.SSN_NORWAY).get().head().areaId);
    // The mappings are sent back as an array, in the same JSON form they were read in.
    assertEquals("[" + mapping + "]", expect("PUT", "/api/users/7/area_mappings/ssnnor?user=7").getBody().readUtf8());
  }

  @Test
  void callsBeforeLoginSendNothing() {
    assertInstanceOf(NotLoggedInClientError.class, client.getContentVersion().getLeft());
    assertInstanceOf(NotLoggedInClientError.class, client.portPlans.getPortPlans().getLeft());
    assertInstanceOf(NotLoggedInClientError.class, client.eventActions.deleteSmsCatalog(1).getLeft());
    // With no login, none of the three calls reaches the server; each returns
    // NotLoggedInClientError.
    assertEquals(0, server.getRequestCount());
  }

  @Test
  void failedLoginKeepsTheEarlierToken() throws Exception {
    login();
    // A 401 on re-login gives a ResponseClientError that carries the status code.
    respond(401, "");
    ClientError e = client.login(new Credentials("u", "wrong")).getLeft();
    assertEquals(401, ((ResponseClientError) e).getStatusCode());
    // Consumes the failed auth request, so the expect below reads the version call.
    server.takeRequest();
    respond(200, "{\"version\":1}");
    client.getContentVersion();
    // The token and user id from the first login are still in use after the failed one.
    expect("GET", "/api/users/7/version?user=7");
  }

  @Test
  void failingStatusesAndBadBodies() throws Exception {
    login();
    respond(404, "");
    // A 404 on a single plan means not found, so it gives Right(none) rather than an error.
    assertEquals(Either.right(Option.none()), client.portPlans.getPortPlan(1));
    respond(500, "");
    assertEquals(500, ((ResponseClientError) client.portPlans.getPortPlan(1).getLeft()).getStatusCode());
    respond(404, "");
    // A 404 on the list call, unlike the single read, is a Left with the status code.
    assertEquals(404, ((ResponseClientError) client.portPlans.getPortPlans().getLeft()).getStatusCode());
    respond(500, "");
    // A failing delete gives Right(false), not a Left.
    assertEquals(Either.right(false), client.portPlans.deletePortPlan(1));
    respond(200, "not json");
    // A body that is not JSON gives a ParseClientError.
    assertInstanceOf(ParseClientError.class, client.portPlans.getPortPlans().getLeft());
    respond(200, "{\"name\":\"no id\"}");
    // Valid JSON that lacks the required fields also gives a ParseClientError.
    assertInstanceOf(ParseClientError.class, client.portPlans.getPortPlan(1).getLeft());
  }

  @Test
  void vesselInfoCsvHasDimensionsOnlyWhenAllFourAreGiven() throws Exception {
    login();
    UUID id = UUID.randomUUID();
    // The first row has all four dimensions; the second leaves dim_b empty.
    respond(200, "id;mmsi;imo;name;callsign;pos_device;draught;destination;dim_a;dim_b;dim_c;dim_d;ship_type;eta;received\n"
        + id + ";1;;;;;;;10;20;3;4;;;0\n"
        + id + ";2;;;;;;;10;;3;4;;;0\n");
    List<VesselInfo> infos = client.vessels.getVesselsInfo().get();
    assertEquals(20.0, infos.get(0).dimensions.get().sternDistance);
    // With any one of the four dimensions missing, dimensions is none rather than partly filled.
    assertEquals(Option.none(), infos.get(1).dimensions);
    // An empty imo field becomes none.
    assertEquals(Option.none(), infos.get(0).imo);
  }

  @Test
  void allEventActionsAreRegroupedPerEvent() throws Exception {
    login();
    // The actions arrive as flat lists, with event 1 in both sms and mail, event 2 only in sms and
    // event 3 only in self-trigged.
    respond(200, "{\"sms_actions\":[{\"event_id\":1,\"catalog_id\":2,\"template_id\":3},{\"event_id\":2,\"catalog_id\":2,\"template_id\":3}],"
        + "\"mail_actions\":[{\"event_id\":1,\"catalog_id\":4,\"template_id\":5}],"
        + "\"push_actions\":[],\"self_trigged_actions\":[{\"event_id\":3,\"message\":null}]}");
    Map<Integer, EventActions> all = client.eventActions.getAllEventActions().get();
    expect("GET", "/api/users/7/events/*/notifications?user=7");
    // Keys come from every list, so each event id that appears anywhere gets an entry.
    assertEquals(HashSet.of(1, 2, 3), all.keySet());
    assertEquals(1, all.get(1).get().mailActions.size());
    // Event 2 has no mail action, and gets an empty list rather than a missing one.
    assertTrue(all.get(2).get().mailActions.isEmpty());
    assertTrue(all.get(3).get().smsActions.isEmpty());
    assertEquals(3, all.get(3).get().selfTriggedActions.head().eventId);
  }
}
