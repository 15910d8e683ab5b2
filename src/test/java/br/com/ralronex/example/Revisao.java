/*
 * Envers revision entity, one row per revision, with RevisionListenerDefault as the listener that
 * Envers calls when a revision is created; ExampleServices returns this class from
 * logDefinitionService.
 */
package br.com.ralronex.example;

import br.com.ralronex.core.jpa.hibernate.envers.RevisionEnvers;
import br.com.ralronex.core.jpa.hibernate.envers.RevisionListenerDefault;
import br.com.ralronex.core.metamodel.annotation.Caption;
import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import lombok.Data;
import org.hibernate.envers.RevisionEntity;
import org.hibernate.envers.RevisionNumber;
import org.hibernate.envers.RevisionTimestamp;

@Data
@Entity
@RevisionEntity(RevisionListenerDefault.class)
public class Revisao implements RevisionEnvers {

	/**
	 * The database assigns the revision number on insert through an identity column.
	 */
	@Id
	@RevisionNumber
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Caption("Revisão")
	private Long revisionNumber;

	/**
	 * Envers sets this timestamp when the revision is created.
	 */
	@RevisionTimestamp
	@Caption("Data")
	private Date revisionDate;

	@Caption("Usuário")
	private String userName;

	private String remoteIpAddress;

	private String activeView;

	private String application;

	private String openedScreens;

	private String osUser;
}
