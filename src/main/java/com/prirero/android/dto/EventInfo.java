/*
 * Carries event setup data read from JSON: identifiers for the event, the person and the
 * activation, two keys, the start and wait lists, the ReplSettings and the event manifest. Field
 * detection is off, so only getters marked with JsonProperty define the JSON names. Several fields
 * differ from their keys, such as eventId for eid, personId for pid and authenticationKey for
 * auth_key. Being Serializable, a whole instance can pass through Java serialization.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.ReplSettings;
import com.prirero.android.models.PrireRoEvent;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class EventInfo implements Serializable {

	private static final long serialVersionUID = 6414065018671935588L;

	protected List<String> beforeStarts;

    protected String eventId;

    protected String personId;

    protected String authenticationKey;

    protected Set<String> kickbacks;

    protected String activationUuid;

    protected String privateKey;

    protected String startWith;

    protected List<String> waitFors;

    protected ReplSettings replsettings;

    protected PrireRoEvent.EventManifest appManifest;

    /**
     * Defaults to an empty string rather than null, unlike every other field, so a response
     * without this key leaves it empty.
     */
    public String mixPanelPid = "";

    public EventInfo() {
    }


    @JsonProperty("activation_uuid")
    public String getActivationUuid() {
        return activationUuid;
    }

    @JsonProperty("manifest")
    public PrireRoEvent.EventManifest getAppManifest() {
        return appManifest;
    }

    @JsonProperty("auth_key")
    public String getAuthenticationKey() {
        return authenticationKey;
    }

    @JsonProperty("before_starts")
    public List<String> getBeforeStarts() {
        return beforeStarts;
    }

    @JsonProperty("eid")
    public String getEventId() {
        return eventId;
    }

    /**
     * kickbacks is a Set, so a string repeated in the incoming list is kept only once.
     */
    @JsonProperty("kickbacks")
    public Set<String> getKickbacks() {
        return kickbacks;
    }

    @JsonProperty("mixpanel-pid")
    public String getMixPanelPid() {
        return mixPanelPid;
    }


    @JsonProperty("pid")
    public String getPersonId() {
        return personId;
    }

    @JsonProperty("private_key")
    public String getPrivateKey() {
        return privateKey;
    }

    @JsonProperty("replsettings")
    public ReplSettings getReplsettings() {
        return replsettings;
    }

    @JsonProperty("start_with")
    public String getStartWith() {
        return startWith;
    }

    /**
     * Only six fields have setters here: the activation UUID, the manifest, the auth key, the
     * event id, the person id and the private key.
     */
    public void setActivationUuid(String activationUuid) {
        this.activationUuid = activationUuid;
    }

    public void setAppManifest(PrireRoEvent.EventManifest appManifest) {
        this.appManifest = appManifest;
    }

    public void setAuthenticationKey(String authenticationKey) {
        this.authenticationKey = authenticationKey;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Prints all twelve fields in declaration order, including waitFors, which has no accessor at
     * all.
     */
    @Override
    public String toString() {
        return "EventInfo{" +
                "beforeStarts=" + beforeStarts +
                ", eventId='" + eventId + '\'' +
                ", personId='" + personId + '\'' +
                ", authenticationKey='" + authenticationKey + '\'' +
                ", kickbacks=" + kickbacks +
                ", activationUuid='" + activationUuid + '\'' +
                ", privateKey='" + privateKey + '\'' +
                ", startWith='" + startWith + '\'' +
                ", waitFors=" + waitFors +
                ", replsettings=" + replsettings +
                ", appManifest=" + appManifest +
                ", mixPanelPid='" + mixPanelPid + '\'' +
                '}';
    }
}
