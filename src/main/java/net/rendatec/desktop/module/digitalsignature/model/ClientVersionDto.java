/*
 * Mutable bean that pairs a Boolean flag with the download URL of the latest client version. Its
 * equality and hash treat null fields as ordinary values, so two instances match when both fields
 * match.
 */
package net.rendatec.desktop.module.digitalsignature.model;

public class ClientVersionDto {
	/**
	 * Boxed, so it can be null; equals and hashCode treat null as a value of its own.
	 */
	private Boolean updatedVersion;
	private String urlDownloadlastestVersion;
	
	public ClientVersionDto(Boolean updatedVersion, String urlDownloadlastestVersion) {
		super();
		this.updatedVersion = updatedVersion;
		this.urlDownloadlastestVersion = urlDownloadlastestVersion;
	}
	
	public ClientVersionDto() {
		super();
	}

	public Boolean getUpdatedVersion() {
		return updatedVersion;
	}
	
	public void setUpdatedVersion(Boolean updatedVersion) {
		this.updatedVersion = updatedVersion;
	}
	
	public String getUrlDownloadlastestVersion() {
		return urlDownloadlastestVersion;
	}
	
	public void setUrlDownloadlastestVersion(String urlDownloadlastestVersion) {
		this.urlDownloadlastestVersion = urlDownloadlastestVersion;
	}
	@Override
	public String toString() {
		return "ClientVersionDto [updatedVersion=" + updatedVersion + ", urlDownloadlastestVersion="
				+ urlDownloadlastestVersion + "]";
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each null field adds 0, so with both fields null the result is 31*(31*1+0)+0 = 961.
		result = prime * result + ((updatedVersion == null) ? 0 : updatedVersion.hashCode());
		result = prime * result + ((urlDownloadlastestVersion == null) ? 0 : urlDownloadlastestVersion.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The classes must match exactly, so a subclass instance never equals a ClientVersionDto.
		if (getClass() != obj.getClass())
			return false;
		ClientVersionDto other = (ClientVersionDto) obj;
		// Two nulls count as equal; otherwise Boolean.equals or String.equals decides.
		if (updatedVersion == null) {
			if (other.updatedVersion != null)
				return false;
		} else if (!updatedVersion.equals(other.updatedVersion))
			return false;
		if (urlDownloadlastestVersion == null) {
			if (other.urlDownloadlastestVersion != null)
				return false;
		} else if (!urlDownloadlastestVersion.equals(other.urlDownloadlastestVersion))
			return false;
		return true;
	}

}
