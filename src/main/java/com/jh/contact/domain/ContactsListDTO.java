package com.jh.contact.domain;

import java.util.ArrayList;

/**
 * A named subclass keeps the ContactDTO element type available at runtime through its generic
 * superclass.
 */
public class ContactsListDTO extends ArrayList<ContactDTO> {
	private static final long serialVersionUID = 1L;
}
