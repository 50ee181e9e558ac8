/*
 * Holds node data read from JSON, namely an event id, a list of node URLs, a status and a revoke
 * flag, next to local state the app keeps on the same object. The activation code, the
 * ActivationPlus and the blockers-agreed flag have JsonIgnore getters, so JSON does not carry them
 * and they are set only through their setters. getNodeUrl reduces the node list to a single URL
 * taken from its first entry.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.ActivationPlus;
import com.prirero.android.utils.UrlUtils;

import java.io.Serializable;
import java.util.List;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class NodeInfo implements Serializable {

	private static final long serialVersionUID = -1791986332052257948L;

	protected String eventId;
    protected List<NodeUrl> nodes;

    protected String activationCode;

	boolean mBlockersAgreed;

	private ActivationPlus activationPlus;

    /**
     * These field annotations bring status and revokeAppAccess into the mapping even though field
     * detection is off; revokeAppAccess stays false when the key is absent.
     */
    @JsonProperty("status")
    protected String status;

    @JsonProperty("revoke_app_access")
    protected boolean revokeAppAccess;

    public NodeInfo() {
    }

	@JsonIgnore
	public String getActivationCode() {
		return activationCode;
	}

	@JsonIgnore
	public ActivationPlus getActivationPlus() {
		return activationPlus;
	}

	@JsonProperty("eid")
	public String getEventId() {
		return eventId;
	}

	/**
	 * Uses only the first entry's URL, passed through UrlUtils.removeTrailingSlash. A null list
	 * gives null, while an empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	@JsonIgnore
	public String getNodeUrl(){
		return nodes == null ? null : UrlUtils.removeTrailingSlash(nodes.get(0).getUrl());
	}

	@JsonProperty("nodes")
	List<NodeUrl> getNodesSent(){
		return nodes;
	}

    public String getStatus() {
        return status;
    }

    @JsonIgnore
	public boolean isBlockersAgreed() {
		return mBlockersAgreed;
	}

    public boolean isRevokeAppAccess() {
        return revokeAppAccess;
    }

    public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public void setActivationPlus(ActivationPlus
										  activationPlus) {
		this.activationPlus = activationPlus;
	}

	public void setBlockersAgreed(boolean mBlockersAgreed) {
		this.mBlockersAgreed = mBlockersAgreed;
	}

	public void setEventId(String eid) {
		this.eventId = eid;
	}

	void setNodesSent(List<NodeUrl> nodes) {
		this.nodes = nodes;
	}

	@Override
    public String toString() {
        return "NodeInfo{" +
                "eventId='" + eventId + '\'' +
                ", nodes=" + nodes +
                ", activationCode='" + activationCode + '\'' +
                ", mBlockersAgreed=" + mBlockersAgreed +
                ", activationPlus=" + activationPlus +
                ", status='" + status + '\'' +
                ", revokeAppAccess=" + revokeAppAccess +
                '}';
    }

    /**
     * Wraps one entry of the nodes array; its only JSON key, instanceurl, maps to url, and
     * toString renders an entry as " { instanceurl: <url> } ".
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static class NodeUrl implements Serializable{
		private static final long serialVersionUID = 7356108710550136933L;

		String url;
		@JsonProperty("instanceurl")
		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(" {");
			sb.append( "instanceurl: ").append(url);
			sb.append(" } ");
			return sb.toString();
		}
	}

}
