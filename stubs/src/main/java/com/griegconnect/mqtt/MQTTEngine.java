// Stand-in for the broker client's engine (com.griegconnect.mqtt is served nowhere here). It
// connects with Eclipse Paho to tcp://address:port under the configured id, subscribes the topic
// filter, and hands every message to the consumer:
//   - an empty payload to emptyPayloadReceived(topic);
//   - a JSON payload on one of the topics below to its entity, decoded with Gson by field name
//     (times in epoch milliseconds), and its consumer method;
//   - anything else, or a payload that does not decode, to unknownPayloadReceived(topic, payload).
// Payload shapes, with the topic names the display app sets:
//   TOPIC_LOCATION              sensors/gnss/location   {"latitude":59.9,"longitude":10.7,"heading":90.0,"speedOverGround":12.4}
//   TOPIC_INTERNAL_VESSEL_STATIC oi/vehicle/static      {"mmsi":257000000,"user":"demo","name":"FJORD","a":20,"b":30,"c":5,"d":5}
//   TOPIC_DPI_ARRIVING          pe/dpi/arriving         {"messages":{"no":"Ankomst Kai 3","en":"Arriving quay 3"}}
//   TOPIC_DPI_PA                pe/dpi/pa               {"ref":"INFO","paContent":[{"type":"IMAGE","scr":"https://...","duration":10},
//                                                        {"type":"VIDEO","scr":"media/film.mp4"},{"type":"HTML","scr":"https://...","duration":30}]}
//                                                       {"ref":"CLEAR_SCREEN"}
//   TOPIC_DEVIATION_INFORMATION ei/deviation_information {"messages":[{"heading":"Innstilt","body":"Avgangen 12:00 er innstilt"}]}
//   TOPIC_SIGN_OFF              di/signoff              {}
//   TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS oi/current_vehicle_journey/details
//        {"vehicleJourneyRef":"J1","calls":[{"journeyPatternPoint":{"ref":"P1"},"stopArea":{"name":"Oslo"},
//         "departure_earliestDateTime":1765965600000},{"journeyPatternPoint":{"ref":"P2"},"stopArea":{"name":"Nesodden"},
//         "arrival_latestDateTime":1765967400000,"isCancelledCall":false}]}
//   TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL oi/current_vehicle_journey/expected_call
//        {"vehicleJourneyRef":"J1","callSequenceNumber":0,"atStop":true,"estimatedTimeOfDeparture":1765965660000,
//         "previousCall":{"callSequenceNumber":0,"observedTimeOfArrival":1765965000000},
//         "laterCalls":[{"callSequenceNumber":1,"estimatedTimeOfArrival":1765967460000}]}
//   TOPIC_DPI_JOURNEY, TOPIC_DPI_ETA, TOPIC_DPI_NEXT_STOP   any JSON object (types only)
package com.griegconnect.mqtt;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.griegconnect.mqtt.entities.CurrentVehicleJourneyDetails;
import com.griegconnect.mqtt.entities.CurrentVehicleJourneyExpectedCall;
import com.griegconnect.mqtt.entities.DPIArriving;
import com.griegconnect.mqtt.entities.DPIETA;
import com.griegconnect.mqtt.entities.DPIJourney;
import com.griegconnect.mqtt.entities.DPINextStop;
import com.griegconnect.mqtt.entities.DPIPA;
import com.griegconnect.mqtt.entities.DeviationInformation;
import com.griegconnect.mqtt.entities.InternalVesselStatic;
import com.griegconnect.mqtt.entities.Location;
import com.griegconnect.mqtt.entities.SignOff;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MQTTEngine implements MqttCallbackExtended
{
    public static String TOPIC_LOCATION;
    public static String TOPIC_INTERNAL_VESSEL_STATIC;
    public static String TOPIC_DPI_ARRIVING;
    public static String TOPIC_DPI_JOURNEY;
    public static String TOPIC_DPI_ETA;
    public static String TOPIC_DPI_NEXT_STOP;
    public static String TOPIC_DPI_PA;
    public static String TOPIC_DEVIATION_INFORMATION;
    public static String TOPIC_SIGN_OFF;
    public static String TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS;
    public static String TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL;

    private static MQTTEngine theInstance;
    private final Gson gson = new Gson();
    private final Map<String, BiConsumer<String, String>> handlers = new HashMap<>();
    private MQTTConsumer consumer;
    private MqttClient client;
    private String[] topicFilter;

    public static synchronized MQTTEngine getInstance()
    {
        if (theInstance == null)
        {
            theInstance = new MQTTEngine();
        }
        return theInstance;
    }

    public void setConsumer(MQTTConsumer consumer)
    {
        this.consumer = consumer;
    }

    /**
     * The user, vehicle and client parts of templated topics; the topics set on this engine are
     * full names, so with "+" for each nothing is narrowed.
     */
    public void setUserAndId(String user, String vehicleId, String clientId)
    {
    }

    /**
     * Connects, subscribes the topic filter and returns; messages then arrive on Paho's thread.
     * The topic names are read here, so they must be set before.
     */
    public void configureAndListen(MQTTConfig config) throws MqttException
    {
        handlers.clear();
        on(TOPIC_LOCATION, Location.class, (l, topic) -> consumer.locationReceived(l, topic));
        on(TOPIC_INTERNAL_VESSEL_STATIC, InternalVesselStatic.class, (v, topic) -> consumer.vesselStaticReceived(v));
        on(TOPIC_DPI_ARRIVING, DPIArriving.class, (a, topic) -> consumer.dpiArriving(a));
        on(TOPIC_DPI_JOURNEY, DPIJourney.class, (j, topic) -> consumer.dpiJourney(j));
        on(TOPIC_DPI_ETA, DPIETA.class, (e, topic) -> consumer.dpiETA(e));
        on(TOPIC_DPI_NEXT_STOP, DPINextStop.class, (n, topic) -> consumer.dpiNextStop(n));
        on(TOPIC_DPI_PA, DPIPA.class, (p, topic) -> consumer.dpiPA(p));
        on(TOPIC_DEVIATION_INFORMATION, DeviationInformation.class, (d, topic) -> consumer.deviationInformation(d));
        on(TOPIC_SIGN_OFF, SignOff.class, (s, topic) -> consumer.signOffReceived(s));
        on(TOPIC_CURRENT_VEHICLE_JOURNEY_DETAILS, CurrentVehicleJourneyDetails.class, consumer::currentVehicleJourneyDetails);
        on(TOPIC_CURRENT_VEHICLE_JOURNEY_EXPECTED_CALL, CurrentVehicleJourneyExpectedCall.class, consumer::CurrentVehicleJourneyExpectedCall);

        topicFilter = config.getTopicFilter();
        client = new MqttClient("tcp://" + config.getBrokerAddress() + ":" + config.getBrokerPort(), config.getId(), new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        client.connect(options);
    }

    private <T> void on(String topic, Class<T> type, BiConsumer<T, String> method)
    {
        if (topic == null)
        {
            return;
        }
        handlers.put(topic, (t, payload) ->
        {
            T entity;
            try
            {
                entity = gson.fromJson(payload, type);
            } catch (JsonParseException e)
            {
                entity = null;
            }
            if (entity == null)
            {
                consumer.unknownPayloadReceived(t, payload);
            } else
            {
                method.accept(entity, t);
            }
        });
    }

    /**
     * Subscribes on every connect, so a reconnect gets the topics back.
     */
    @Override
    public void connectComplete(boolean reconnect, String serverURI)
    {
        try
        {
            client.subscribe(topicFilter);
        } catch (MqttException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message)
    {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        try
        {
            if (payload.trim().isEmpty())
            {
                consumer.emptyPayloadReceived(topic);
            } else if (handlers.containsKey(topic))
            {
                handlers.get(topic).accept(topic, payload);
            } else
            {
                consumer.unknownPayloadReceived(topic, payload);
            }
        } catch (RuntimeException e)
        {
            // A failing consumer must not drop the connection, which Paho does when this throws.
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause)
    {
        System.err.println("Connection to broker lost: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token)
    {
    }
}
