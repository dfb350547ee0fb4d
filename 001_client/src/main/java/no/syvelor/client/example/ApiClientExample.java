/*
 * Runs one session of SyvelorApiClient from the command line and prints each result as it comes
 * back. The session is a failing login, a call made before any login has succeeded, the real
 * login, then reads and additions for vessels, port plans, vessel lists and SMS recipients, and
 * finally a logout. Each call returns an Either that is printed as it stands, so an error shows as
 * its Left value and the run carries on.
 */
package no.syvelor.client.example;

import io.vavr.collection.HashSet;
import io.vavr.control.Option;

import no.syvelor.client.SyvelorApiClient;
import no.syvelor.client.model.Credentials;
import no.syvelor.client.model.PortPlan;
import no.syvelor.client.model.SmsRecepient;
import no.syvelor.client.model.VesselList;

import okhttp3.HttpUrl;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Logs in, makes a few calls and prints what comes back:
 * ApiClientExample [baseUrl [user password]], e.g. http://localhost:8080/api/ demo secret.
 */
public class ApiClientExample {
  public static void main(String[] args) {
    // HttpUrl.get throws IllegalArgumentException on a malformed URL, which ends the program
    // before any call is made.
    SyvelorApiClient api = new SyvelorApiClient(HttpUrl.get(args.length > 0 ? args[0] : "http://localhost:8080/api/"));
    // User and password are read only when both follow the URL, that is with three or more args.
    // With exactly two args, the second one is ignored and demo/secret are used.
    String user = args.length > 2 ? args[1] : "demo";
    String password = args.length > 2 ? args[2] : "secret";

    // Appending x makes the password wrong, so this line prints the Left of a failed login.
    System.out.println("Wrong password:   " + api.login(new Credentials(user, password + "x")));
    // No login has succeeded yet, so this prints the not-logged-in Left and sends no request.
    System.out.println("Before login:     " + api.getContentVersion());
    System.out.println("Login:            " + api.login(new Credentials(user, password)));
    // If the login failed, getOrElse gives 0, and every model built below then carries user id 0.
    int userId = api.getUserId().getOrElse(0);
    System.out.println("Content version:  " + api.getContentVersion());
    // map changes only a Right, turning each vessel into "mmsi at lat,lon"; a Left prints as the
    // error.
    System.out.println("Live vessels:     " + api.vessels.getLiveVessels().map(vs -> vs.map(v -> v.mmsi + " at " + v.latitude + "," + v.longitude)));

    // A new plan uses id 0, and addPortPlan answers with the id taken from the response body. The
    // ETA is two hours from now, with a 30 minute delta, position 59.9,10.7, heading 180 and type
    // CRUISE; the other options are left empty.
    PortPlan plan = new PortPlan(0, Option.none(), Option.none(), userId, 1, Option.of(DateTime.now().plusHours(2)), Option.none(),
        Duration.standardMinutes(30), 59.9, 10.7, "Kai 3", 180, Option.none(), Option.none(), false, Option.of(PortPlan.Type.CRUISE), Option.none());
    System.out.println("Add port plan:    " + api.portPlans.addPortPlan(plan));
    System.out.println("Port plans:       " + api.portPlans.getPortPlans().map(ps -> ps.map(p -> p.id + " " + p.description + " eta " + p.eta.get())));

    System.out.println("Add vessel list:  " + api.vesselLists.addVesselList(new VesselList(0, userId, "Ferjer", HashSet.of(257000000, 257000001))));
    System.out.println("Vessel lists:     " + api.vesselLists.getAll());

    System.out.println("Add SMS recipient: " + api.eventActions.addSmsRecepient(new SmsRecepient(0, userId, Option.of("Ola"), "+4799999999")));
    System.out.println("SMS recipients:   " + api.eventActions.getSmsRecepients().map(rs -> rs.map(r -> r.id + " " + r.name.getOrElse("") + " " + r.phoneNumber)));
    System.out.println("Logout:           " + api.logout());
  }
}
