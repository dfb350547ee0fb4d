// Stand-in for the broker client's consumer interface (com.griegconnect.mqtt is served nowhere
// here): one method a message kind, as MQTTEngine hands them on.
package com.griegconnect.mqtt;

import com.griegconnect.mqtt.entities.APCSensor;
import com.griegconnect.mqtt.entities.AssignmentAttempt;
import com.griegconnect.mqtt.entities.AssignmentAttemptRejection;
import com.griegconnect.mqtt.entities.CurrentDestinationDisplay;
import com.griegconnect.mqtt.entities.CurrentVehicleJourneyDetails;
import com.griegconnect.mqtt.entities.CurrentVehicleJourneyExpectedCall;
import com.griegconnect.mqtt.entities.DPIArriving;
import com.griegconnect.mqtt.entities.DPIETA;
import com.griegconnect.mqtt.entities.DPIJourney;
import com.griegconnect.mqtt.entities.DPINextStop;
import com.griegconnect.mqtt.entities.DPIPA;
import com.griegconnect.mqtt.entities.DeviationInformation;
import com.griegconnect.mqtt.entities.Door;
import com.griegconnect.mqtt.entities.EIAudio;
import com.griegconnect.mqtt.entities.ExternalDisplay;
import com.griegconnect.mqtt.entities.ExternalSequenceCallBooking;
import com.griegconnect.mqtt.entities.ExternalTripMeta;
import com.griegconnect.mqtt.entities.InternalCurrentConnection;
import com.griegconnect.mqtt.entities.InternalLastVisitedManueverZone;
import com.griegconnect.mqtt.entities.InternalLastVisitedPassengerZone;
import com.griegconnect.mqtt.entities.InternalLeftQuay;
import com.griegconnect.mqtt.entities.InternalPlayAudio;
import com.griegconnect.mqtt.entities.InternalPlayVideo;
import com.griegconnect.mqtt.entities.InternalQuayChange;
import com.griegconnect.mqtt.entities.InternalRunningTotalDistance;
import com.griegconnect.mqtt.entities.InternalSilencePA;
import com.griegconnect.mqtt.entities.InternalTripMeta;
import com.griegconnect.mqtt.entities.InternalVesselStatic;
import com.griegconnect.mqtt.entities.InternalWarningDangerZone;
import com.griegconnect.mqtt.entities.InternalWarningTrase;
import com.griegconnect.mqtt.entities.JourneyCancel;
import com.griegconnect.mqtt.entities.Location;
import com.griegconnect.mqtt.entities.Notification;
import com.griegconnect.mqtt.entities.NotificationLine;
import com.griegconnect.mqtt.entities.SignOff;
import com.griegconnect.mqtt.entities.SignOn;
import com.griegconnect.mqtt.entities.SituationElement;
import com.griegconnect.mqtt.entities.WeatherAtLocation;

public interface MQTTConsumer
{
    void vesselStaticReceived(InternalVesselStatic ivs);

    void locationReceived(Location lctn, String topic);

    void doorStateReceived(Door door);

    void currentDestinationDisplayReceived(CurrentDestinationDisplay cdd);

    void currentConnectionReceived(InternalCurrentConnection icc);

    void lastVisitedManueverZoneReceived(InternalLastVisitedManueverZone ilvmz);

    void lastVisitedPassengerZoneReceived(InternalLastVisitedPassengerZone ilvpz);

    void silencePAReceived(InternalSilencePA ispa);

    void playAudioReceived(InternalPlayAudio ipa);

    void leftQuayReceived(InternalLeftQuay ilq);

    void weatherAtLocationReceived(WeatherAtLocation wal);

    void notificationReceived(Notification ntfctn);

    void signOnReceived(SignOn signon);

    void signOffReceived(SignOff so);

    void playVideoReceived(InternalPlayVideo ipv);

    void assignmentAttemptReceived(AssignmentAttempt aa);

    void assignmentAttemptRejectionReceived(AssignmentAttemptRejection aar, String topic);

    void externalTripMetaReceived(ExternalTripMeta etm);

    void dpiArriving(DPIArriving dpia);

    void dpiETA(DPIETA dpieta);

    void dpiJourney(DPIJourney dpij);

    void dpiNextStop(DPINextStop dpins);

    void eiAudio(EIAudio eia);

    void dpiPA(DPIPA dpipa);

    void externalDisplay(ExternalDisplay ed);

    void deviationInformation(DeviationInformation di);

    void currentVehicleJourneyDetails(CurrentVehicleJourneyDetails cvjd, String topic);

    void CurrentVehicleJourneyExpectedCall(CurrentVehicleJourneyExpectedCall cvjec, String topic);

    void emptyPayloadReceived(String topic);

    void warningTrase(InternalWarningTrase iwt);

    void warningDangerZone(InternalWarningDangerZone iwdz);

    void apcSensor(APCSensor apcs);

    void internalTripMetaReceived(InternalTripMeta itm);

    void cancelJourney(JourneyCancel jc);

    void internalQuayChange(InternalQuayChange iqc);

    void situationElementReceived(SituationElement se, String topic);

    void externalSequenceCallBookingReceived(ExternalSequenceCallBooking escb);

    void unknownPayloadReceived(String topic, String payload);

    void runningTotalDistanceReceived(InternalRunningTotalDistance irtd);

    void notificationLineReceived(NotificationLine nl, String topic);
}
