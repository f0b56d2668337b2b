/* A select of the constants of the property's enum; a posted name that is none of them keeps the stored value. */
package net.brilara.snotify.atlassian.gui.templates.handler.impl;

import javax.servlet.http.HttpServletRequest;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;
import net.brilara.snotify.atlassian.gui.templates.handler.AValueHandler;

public class EnumHandler<E extends Enum<E>> extends AValueHandler<E> {
	private final Class<E> type;

	@SuppressWarnings("unchecked")
	public EnumHandler(final String id, final ISnotifyAppProperties appProps, final EProperty property) {
		super(id, appProps, property);
		// The enum class comes from the property's default, which must be a constant of E;
		// getDeclaringClass gives the enum type even for a constant with its own body.
		this.type = ((Enum<E>) property.getDefaultValue()).getDeclaringClass();
	}

	public E[] getValues() {
		return this.type.getEnumConstants();
	}

	@Override
	public void read() {
		this.value = this.appProps.getEnum(this.property, this.type);
	}

	@Override
	public void receive(final HttpServletRequest request) {
		try {
			// valueOf is case-sensitive and needs an exact constant name, so pgp_only or PGP
			// fails.
			this.value = Enum.valueOf(this.type, request.getParameter(getId()));
		} catch (IllegalArgumentException | NullPointerException e) {
			read();
		}
	}

	@Override
	public void store() {
		this.appProps.setEnum(this.property, this.value);
	}
}
