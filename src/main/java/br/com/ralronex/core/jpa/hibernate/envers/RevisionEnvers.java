/*
 * Contract for an audit revision entity: setters receive the acting user, remote IP, view,
 * application, open screens and OS user; getters expose IP and revision number.
 */
package br.com.ralronex.core.jpa.hibernate.envers;

public interface RevisionEnvers {

	void setUserName(String userName);

	void setRemoteIpAddress(String remoteIpAddress);

	void setActiveView(String activeView);

	void setApplication(String application);

	void setOpenedScreens(String openedScreens);

	void setOsUser(String osUser);

	String getRemoteIpAddress();

	Number getRevisionNumber();

}
