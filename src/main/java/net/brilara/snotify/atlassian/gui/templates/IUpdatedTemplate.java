/* A page that says when its values were saved. */
package net.brilara.snotify.atlassian.gui.templates;

public interface IUpdatedTemplate {
	boolean isShowUpdated();
}
