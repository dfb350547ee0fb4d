/*
 * Client for a user's event notification settings and for the SMS and mail catalogs, recipients
 * and templates they use. Each public method builds an Either of URL from the user id supplier and
 * one of the private URL builders, optionally adds an id segment with resourceWithIds, and passes
 * it to an HttpUtility verb helper. Any Left from the user id lookup reaches the caller without a
 * network call. Reads decode JSON through the model codecs. Writes return the new id, the decoded
 * body, or a flag saying whether the status was successful. getAllEventActions without an argument
 * also regroups one combined response into a per-event map.
 */
package no.syvelor.client.requests;

import io.vavr.Tuple;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.collection.Set;
import io.vavr.control.Either;
import io.vavr.control.Option;

import java.util.function.Function;
import java.util.function.Supplier;

import net.hamnaberg.json.codec.Codecs;

import no.syvelor.client.model.EventActions;
import no.syvelor.client.model.MailAction;
import no.syvelor.client.model.MailCatalog;
import no.syvelor.client.model.MailRecipient;
import no.syvelor.client.model.MailTemplate;
import no.syvelor.client.model.PushAction;
import no.syvelor.client.model.SelfTriggedAction;
import no.syvelor.client.model.SmsAction;
import no.syvelor.client.model.SmsCatalog;
import no.syvelor.client.model.SmsRecepient;
import no.syvelor.client.model.SmsTemplate;
import no.syvelor.client.requests.errors.ClientError;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class EventActionRequester extends HttpUtility {

    private final OkHttpClient httpClient;
    private final HttpUrl baseUrl;
    /**
     * Read on every URL build rather than once, so each request uses whatever the supplier gives
     * at that moment, and a Left from it stops that request.
     */
    private final Supplier<Either<ClientError, Integer>> getUserId;

    public EventActionRequester(OkHttpClient httpClient, HttpUrl baseUrl, Supplier<Either<ClientError, Integer>> getUserId) {
        this.httpClient = httpClient;
        this.baseUrl = baseUrl;
        this.getUserId = getUserId;
    }

    /**
     * Delegates to the String form so the bulk fetch can pass a non-numeric event segment through
     * the same path layout.
     */
    private Either<ClientError, HttpUrl> eventActionsUrl(int eventId) {
        return eventActionsUrl(String.valueOf(eventId));
    }

    /**
     * The event id becomes its own path segment after events/, so event 7 for user 3 gives
     * base/users/3/events/7/notifications.
     */
    private Either<ClientError, HttpUrl> eventActionsUrl(String eventId) {
        return getUserId.get().map(uid -> baseUrl.newBuilder()
                .addPathSegments("users/" + uid)
                .addPathSegments("events/" + eventId)
                .addPathSegment("notifications")
                .build());
    }

    /**
     * Catalogs sit under users/<id>/notifications/catalogs/<type>, where the last segment is the
     * enum's text, for example sms or mail.
     */
    private Either<ClientError, HttpUrl> catalogsUrl(ActionType type) {
        return getUserId.get().map(uid -> baseUrl.newBuilder()
                .addPathSegments("users/" + uid)
                .addPathSegment("notifications")
                .addPathSegment("catalogs")
                .addPathSegment(type.text)
                .build());
    }

    /**
     * Same layout as catalogsUrl, with the segment spelled recepients as it stands.
     */
    private Either<ClientError, HttpUrl> recipientsUrl(ActionType type) {
        return getUserId.get().map(uid -> baseUrl.newBuilder()
                .addPathSegments("users/" + uid)
                .addPathSegment("notifications")
                .addPathSegment("recepients")
                .addPathSegment(type.text)
                .build());
    }

    private Either<ClientError, HttpUrl> templatesUrl(ActionType type) {
        return getUserId.get().map(uid -> baseUrl.newBuilder()
                .addPathSegments("users/" + uid)
                .addPathSegment("notifications")
                .addPathSegment("templates")
                .addPathSegment(type.text)
                .build());
    }

    /**
     * Fetches every event's actions in one GET, using "*" in place of an event id, then splits the
     * single combined EventActions by each action's eventId. For example, SMS actions for events 3
     * and 5 and a mail action for event 5 give a map with keys 3 and 5. Event 3 holds its SMS list
     * with empty mail, push and self lists.
     */
    public Either<ClientError, Map<Integer, EventActions>> getAllEventActions() {
        return getRequest(eventActionsUrl("*"), EventActions.CODEC).map(eventActions -> {
            Map<Integer, List<SmsAction>> sms = eventActions.smsActions.groupBy(a -> a.eventId);
            Map<Integer, List<MailAction>> mail = eventActions.mailActions.groupBy(a -> a.eventId);
            Map<Integer, List<PushAction>> push = eventActions.pushActions.groupBy(a -> a.eventId);
            Map<Integer, List<SelfTriggedAction>> self = eventActions.selfTriggedActions.groupBy(a -> a.eventId);

            // The union of all four key sets, so an event that has only one kind of action still
            // gets an entry.
            Set<Integer> keys = sms.keySet().addAll(mail.keySet()).addAll(push.keySet()).addAll(self.keySet());

            // Each key maps to an EventActions built from the four groups, with an empty list for
            // any kind the event lacks. Keys come from a Set, so toMap never sees a duplicate.
            return keys.map(key -> Tuple.of(key, new EventActions(
                    sms.getOrElse(key, List.empty()),
                    mail.getOrElse(key, List.empty()),
                    push.getOrElse(key, List.empty()),
                    self.getOrElse(key, List.empty())
            ))).toMap(Function.identity());
        });
    }

    /**
     * Goes through the Option variant, so a 404 for an event with no settings becomes Right(None)
     * instead of an error.
     */
    public Either<ClientError, Option<EventActions>> getAllEventActions(int eventId) {
        return getRequestOption(eventActionsUrl(eventId), EventActions.CODEC);
    }

    /**
     * POST whose result is only whether the status code was successful; a failed status gives
     * Right(false), not a Left.
     */
    public Either<ClientError, Boolean> upsertEventActions(int eventId, EventActions eventActions) {
        return postRequest(eventActionsUrl(eventId), eventActions, EventActions.CODEC);
    }

    public Either<ClientError, List<SmsCatalog>> getSmsCatalogs() {
        return getRequest(catalogsUrl(ActionType.SMS), Codecs.listCodec(SmsCatalog.CODEC));
    }

    /**
     * Appends the catalog id as one more path segment, for example .../catalogs/sms/12; a 404
     * yields Right(None).
     */
    public Either<ClientError, Option<SmsCatalog>> getSmsCatalogs(int notificationCatalogId) {
        return getRequestOption(resourceWithIds(catalogsUrl(ActionType.SMS), notificationCatalogId), SmsCatalog.CODEC);
    }

    /**
     * Posts the catalog as JSON and decodes the response body as a single integer with
     * Codecs.CInt.
     */
    public Either<ClientError, Integer> addSmsCatalog(SmsCatalog smsCatalog) {
        return postRequest(catalogsUrl(ActionType.SMS), smsCatalog, SmsCatalog.CODEC, Codecs.CInt);
    }

    /**
     * PATCHes the resource named by the catalog's own id field, so that id must be filled in
     * before the call.
     */
    public Either<ClientError, Boolean> updateSmsCatalog(SmsCatalog smsCatalog) {
        return patchRequest(resourceWithIds(catalogsUrl(ActionType.SMS), smsCatalog.id), smsCatalog, SmsCatalog.CODEC);
    }

    /**
     * DELETE with no body; a Left only arises from a URL or I/O failure, while a rejected delete
     * gives Right(false).
     */
    public Either<ClientError, Boolean> deleteSmsCatalog(int notificationCatalogId) {
        return deleteRequest(resourceWithIds(catalogsUrl(ActionType.SMS), notificationCatalogId));
    }

    public Either<ClientError, List<SmsRecepient>> getSmsRecepients() {
        return getRequest(recipientsUrl(ActionType.SMS), Codecs.listCodec(SmsRecepient.CODEC));
    }

    public Either<ClientError, Option<SmsRecepient>> getSmsRecepient(int notificationCatalogId) {
        return getRequestOption(resourceWithIds(recipientsUrl(ActionType.SMS), notificationCatalogId), SmsRecepient.CODEC);
    }

    public Either<ClientError, Integer> addSmsRecepient(SmsRecepient recepient) {
        return postRequest(recipientsUrl(ActionType.SMS), recepient, SmsRecepient.CODEC, Codecs.CInt);
    }

    public Either<ClientError, Boolean> deleteSmsRecepient(int recepientId) {
        return deleteRequest(resourceWithIds(recipientsUrl(ActionType.SMS), recepientId));
    }

    public Either<ClientError, Boolean> updateSmsRecepient(SmsRecepient recepient) {
        return patchRequest(resourceWithIds(recipientsUrl(ActionType.SMS), recepient.id), recepient, SmsRecepient.CODEC);
    }

    public Either<ClientError, List<SmsTemplate>> getSmsTemplates() {
        return getRequest(templatesUrl(ActionType.SMS), Codecs.listCodec(SmsTemplate.CODEC));
    }

    public Either<ClientError, Integer> addSmsTemplates(SmsTemplate template) {
        return postRequest(templatesUrl(ActionType.SMS), template, SmsTemplate.CODEC, Codecs.CInt);
    }

    public Either<ClientError, Boolean> updateSmsTemplate(SmsTemplate template) {
        // Sends a POST to the template's id resource and returns the status-success flag, ignoring
        // the response body.
        return postRequest(resourceWithIds(templatesUrl(ActionType.SMS), template.id), template, SmsTemplate.CODEC);
    }

    public Either<ClientError, Boolean> deleteSmsTemplate(int templateId) {
        return deleteRequest(resourceWithIds(templatesUrl(ActionType.SMS), templateId));
    }

    public Either<ClientError, List<MailCatalog>> getMailCatalogs() {
        return getRequest(catalogsUrl(ActionType.MAIL), Codecs.listCodec(MailCatalog.CODEC));
    }

    public Either<ClientError, Option<MailCatalog>> getMailCatalog(int notificationCatalogId) {
        return getRequestOption(resourceWithIds(catalogsUrl(ActionType.MAIL), notificationCatalogId), MailCatalog.CODEC);
    }

    public Either<ClientError, Integer> addMailCatalog(MailCatalog mailCatalog) {
        return postRequest(catalogsUrl(ActionType.MAIL), mailCatalog, MailCatalog.CODEC, Codecs.CInt);
    }

    public Either<ClientError, Boolean> updateMailCatalog(MailCatalog mailCatalog) {
        return patchRequest(resourceWithIds(catalogsUrl(ActionType.MAIL), mailCatalog.id), mailCatalog, MailCatalog.CODEC);
    }

    public Either<ClientError, Boolean> deleteMailCatalog(int notificationCatalogId) {
        return deleteRequest(resourceWithIds(catalogsUrl(ActionType.MAIL), notificationCatalogId));
    }

    public Either<ClientError, List<MailRecipient>> getMailRecipients() {
        return getRequest(recipientsUrl(ActionType.MAIL), Codecs.listCodec(MailRecipient.CODEC));
    }

    public Either<ClientError, Option<MailRecipient>> getMailRecipient(int notificationCatalogId) {
        return getRequestOption(resourceWithIds(recipientsUrl(ActionType.MAIL), notificationCatalogId), MailRecipient.CODEC);
    }

    public Either<ClientError, Integer> addMailRecipient(MailRecipient recipient) {
        return postRequest(recipientsUrl(ActionType.MAIL), recipient, MailRecipient.CODEC, Codecs.CInt);
    }

    public Either<ClientError, Boolean> deleteMailRecipient(int recipientId) {
        return deleteRequest(resourceWithIds(recipientsUrl(ActionType.MAIL), recipientId));
    }

    public Either<ClientError, Boolean> updateMailRecipient(MailRecipient recipient) {
        return patchRequest(resourceWithIds(recipientsUrl(ActionType.MAIL), recipient.id), recipient, MailRecipient.CODEC);
    }

    public Either<ClientError, List<MailTemplate>> getMailTemplates() {
        return getRequest(templatesUrl(ActionType.MAIL), Codecs.listCodec(MailTemplate.CODEC));
    }

    public Either<ClientError, Integer> addMailTemplates(MailTemplate template) {
        return postRequest(templatesUrl(ActionType.MAIL), template, MailTemplate.CODEC, Codecs.CInt);
    }

    public Either<ClientError, Boolean> updateMailTemplate(MailTemplate template) {
        return postRequest(resourceWithIds(templatesUrl(ActionType.MAIL), template.id), template, MailTemplate.CODEC);
    }

    public Either<ClientError, Boolean> deleteMailTemplate(int templateId) {
        return deleteRequest(resourceWithIds(templatesUrl(ActionType.MAIL), templateId));
    }

    @Override
    protected OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Chooses the last path segment of the catalog, recipient and template URLs, so each method
     * addresses SMS or mail data only through this value.
     */
    protected enum ActionType {
        SMS("sms"), MAIL("mail");

        private final String text;

        ActionType(String text) {
            this.text = text;
        }
    }
}
