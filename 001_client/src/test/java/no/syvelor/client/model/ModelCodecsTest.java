/*
 * Checks that each model codec is lossless for a sample document: the JSON is decoded, re-encoded
 * without whitespace, and compared as a string with the input. Because the comparison is textual,
 * every sample must already be compact and list its keys in the order the codec writes them, with
 * nulls written out and numbers in the encoder's format. Two shared fragments, a timestamp and an
 * event criteria object, are spliced into several samples.
 */
package no.syvelor.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.hamnaberg.json.codec.JsonCodec;

import no.syvelor.client.json.JsonCodecs;

import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

/**
 * Every model's JSON decodes and encodes back to the same document.
 */
class ModelCodecsTest {

  /**
   * Works for any model type given its codec; the sample must be a single compact JSON document.
   */
  static <T> void roundTrip(JsonCodec<T> codec, String json) {
    // Turns a decode failure into an AssertionError carrying the error's text, so the reason shows
    // in the test report.
    T decoded = JsonCodecs.decode(json, codec).getOrElseThrow(e -> new AssertionError(e.toString()));
    assertEquals(json, codec.toJson(decoded).nospaces());
  }

  /**
   * All models run in one test, so the first mismatch throws and the models after it are not
   * checked in that run.
   */
  @Test
  void everyModelRoundTrips() {
    // Sets Joda's JVM-wide default zone to UTC before any time is decoded, so times held in the
    // default zone print back with the same Z suffix as the input; the setting is not restored
    // afterwards.
    DateTimeZone.setDefault(DateTimeZone.UTC);
    // Already carries its JSON quotes, so it is spliced in as a complete string value.
    String time = "\"2026-12-17T10:00:00.000Z\"";
    // Mixes null and non-null fields, so the codec must write null members rather than drop them;
    // the same text is reused nested inside the event sample.
    String criteria = "{\"ais_classes\":[\"a\"],\"ship_type\":60,\"min_time_in_area\":null,\"min_time_outside_area\":5,"
        + "\"docked_to_start\":true,\"min_length\":null,\"flag_states\":[\"NO\"]}";
    // The sample must match the encoder's double format, here 59.0 rather than 59, or the string
    // comparison fails.
    roundTrip(Area.CODEC, "{\"id\":1,\"name\":\"Havn\",\"polygon\":[59.0,10.0,59.0,11.0,60.0,11.0,59.0,10.0],\"user\":7}");
    roundTrip(AreaGroup.CODEC, "{\"id\":1,\"user_id\":7,\"name\":\"Alle\",\"areas\":[1]}");
    roundTrip(AreaMapping.CODEC, "{\"area_id\":2,\"external_area_id\":\"X\",\"external_provider\":\"ssnnor\",\"user_id\":7}");
    roundTrip(ContentVersion.CODEC, "{\"version\":3}");
    roundTrip(Credentials.CODEC, "{\"username\":\"u\",\"password\":\"p\"}");
    roundTrip(EventCriteria.CODEC, criteria);
    roundTrip(Event.CODEC, "{\"id\":1,\"area_id\":2,\"parent_id\":null,\"user_id\":7,\"name\":\"Inn\",\"description\":\"d\","
        + "\"criteria\":" + criteria + ",\"vessel_list_id\":4}");
    // The stopped member is a nested object, so this also exercises the codec of the stop record.
    roundTrip(EventInstance.CODEC, "{\"id\":\"8d0f2a36-4d61-4a1a-9a4c-1d2a3b4c5d6e\",\"parent_id\":null,\"vessel\":257000000,"
        + "\"area\":2,\"event_id\":1,\"entered\":" + time + ",\"started\":" + time + ",\"stopped\":{\"time\":" + time
        + ",\"stop_reason\":\"signal_loss\"}}");
    roundTrip(EventActions.CODEC, "{\"sms_actions\":[{\"event_id\":1,\"catalog_id\":2,\"template_id\":3}],"
        + "\"mail_actions\":[{\"event_id\":1,\"catalog_id\":4,\"template_id\":5}],\"push_actions\":[{\"event_id\":1,\"message\":\"m\"}],"
        + "\"self_trigged_actions\":[{\"event_id\":1,\"message\":null}]}");
    roundTrip(MailCatalog.CODEC, "{\"id\":1,\"user_id\":7,\"name\":\"Kontor\",\"recepients\":[2]}");
    roundTrip(MailRecipient.CODEC, "{\"id\":2,\"user_id\":7,\"name\":null,\"mail_address\":\"a@example.org\"}");
    roundTrip(MailTemplate.CODEC, "{\"id\":3,\"user_id\":7,\"name\":\"n\",\"subject\":\"s\",\"body\":\"b\"}");
    roundTrip(MapPreset.CODEC, "{\"id\":1,\"user_id\":7,\"name\":\"Oslo\",\"lat\":59.9,\"lon\":10.7,\"zoom\":12}");
    roundTrip(PortPlan.CODEC, "{\"id\":5,\"vessel_id\":\"8d0f2a36-4d61-4a1a-9a4c-1d2a3b4c5d6e\",\"virtual_vessel_id\":null,"
        + "\"user_id\":7,\"area_id\":2,\"eta\":" + time + ",\"etd\":null,\"delta\":\"30 minutes1 hour\",\"lat\":59.9,\"lon\":10.7,"
        + "\"description\":\"Kai\",\"heading\":180.0,\"ata\":null,\"atd\":" + time + ",\"hidden\":true,\"type\":\"military\",\"origin\":null}");
    roundTrip(PortPlanAttachmentMeta.CODEC, "{\"id\":1,\"port_plan_id\":5,\"file_name\":\"a.pdf\",\"size\":10}");
    roundTrip(PortPlanResources.CODEC, "{\"port_plan_id\":5,\"resources\":{\"tugs\":2}}");
    roundTrip(Service.CODEC, "{\"id\":1,\"name\":\"AIS\"}");
    roundTrip(SmsCatalog.CODEC, "{\"id\":1,\"user_id\":7,\"name\":\"Crew\",\"recepients\":[1]}");
    roundTrip(SmsRecepient.CODEC, "{\"id\":1,\"user_id\":7,\"name\":\"Ola\",\"phone_number\":\"+47\"}");
    roundTrip(SmsTemplate.CODEC, "{\"id\":1,\"user_id\":7,\"name\":\"n\",\"text\":\"t\"}");
    roundTrip(UserToken.CODEC, "{\"user_id\":7,\"token\":\"tok\"}");
    // Keys here are camelCase, unlike the snake_case of the other samples, so each sample follows
    // its own codec's naming.
    roundTrip(Vessel.CODEC, "{\"mmsi\":257000000,\"speedOverGround\":12.5,\"highAccuracy\":false,\"longitude\":10.7,"
        + "\"latitude\":59.9,\"courseOverGround\":90.0,\"received\":" + time + ",\"trueHeading\":91,\"navigationalStatus\":\"moored\","
        + "\"rateOfTurn\":null,\"maneuvreIndicator\":\"not_engaged\",\"aisClass\":\"b\",\"aisOrigin\":\"self\",\"feed\":null,\"source\":\"sat\"}");
    roundTrip(VesselInfo.CODEC, "{\"id\":\"8d0f2a36-4d61-4a1a-9a4c-1d2a3b4c5d6e\",\"mmsi\":257000000,\"imo\":null,\"name\":\"F\","
        + "\"callsign\":null,\"pos_device\":1,\"draught\":5.5,\"destination\":null,\"bow_distance\":10.0,\"stern_distance\":20.0,"
        + "\"port_distance\":3.0,\"starboard_distance\":4.0,\"ship_type\":60,\"eta\":null,\"received\":" + time + "}");
    roundTrip(VesselInfoCommon.CODEC, "{\"mmsi\":257000000,\"flag\":\"NO\",\"gross_tonnage\":null,\"email\":\"a@example.org\"}");
    roundTrip(VesselList.CODEC, "{\"id\":2,\"user_id\":7,\"name\":\"Ferjer\",\"vessels\":[257000000]}");
    roundTrip(VirtualVesselInfo.CODEC, "{\"id\":\"8d0f2a36-4d61-4a1a-9a4c-1d2a3b4c5d6e\",\"name\":\"G\",\"mmsi\":null,\"imo\":1,"
        + "\"callsign\":null,\"draught\":null,\"dimension_reference\":{\"bow\":1.0,\"stern\":2.0,\"port\":3.0,\"starboard\":4.0},"
        + "\"ship_type\":null,\"gt\":500,\"flag\":\"NO\",\"email\":null}");
  }
}
