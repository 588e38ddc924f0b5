package net.rendatec.desktop.module.digitalsignature.manager;

/**
 * A certificate read from the signing device: its key store alias, its Base64 encoding and the
 * holder's name, id and id type taken from the subject.
 */
public class DigitalSignatureCertificate {

	/**
	 * Every field starts null and the setters accept any value, null included. Nothing here checks
	 * that encodedCertificate is valid Base64.
	 */
	private String alias;
	private String encodedCertificate;
	private String name;
	private String id;
	private String idType;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getEncodedCertificate() {
		return encodedCertificate;
	}

	public void setEncodedCertificate(String encodedCertificate) {
		this.encodedCertificate = encodedCertificate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}
}
