/*
 * Holds a reference to the frame collection passed to setProject, replacing any earlier one.
 */
package sidebar;

import model.FrameCollection;

/** Side panel showing the project (frame collection) being edited. */
public class ProjectPanel {
    private FrameCollection project;

    public void setProject(FrameCollection project) {
        this.project = project;
    }
}
