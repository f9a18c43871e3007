package e.a.a.a.listeners;

// Listener type handed to the category adapter
public interface ListenerMarker {
}
