/* Stand-in of the host program (not the host itself): the host's own waypoint. */
package gui.program.position;


import com.ur.polyscope.viewfacade.naming.NamedEntity;

/**
 * The host's own waypoint: a named entity of the naming service.
 */
public class WaypointNode implements NamedEntity {

    private String name;

    public WaypointNode(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
