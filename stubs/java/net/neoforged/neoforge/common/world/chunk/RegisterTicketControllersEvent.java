// Stand-in for NeoForge 21.1, not the real class.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;

public class RegisterTicketControllersEvent extends Event {
    public void register(TicketController controller) {
        TicketController.CONTROLLERS.add(controller);
    }
}
