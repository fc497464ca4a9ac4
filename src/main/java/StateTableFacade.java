/**
 * Static facade for the state system.
 */
public final class StateTableFacade {

	/** Initialize the state table. */
	public static final void initialize() {
		StateTable.initTable();
	}

	/** Add a state by id (mapped to a compact table id). */
	public static final void add(int id) {
		StateTable.addEntry(lookupId(id));
	}

	/** Confirm a state by id. */
	public static final void confirmEntry(int id) {
		StateTable.confirm(lookupId(id));
	}

	/** Tick timers and cleanup. */
	public static final void update() {
		StateTable.advance();
	}

	/**
	 * A key code maps to the matching GameData.keyIds entry read as 0..255. The first key match
	 * wins, and unknown ids map to 0.
	 */
	private static int lookupId(int id) {
		for (int i = 0; i < GameData.keyCodes.length; i++) {
			if (GameData.keyCodes[i] == id) return GameData.keyIds[i] & 0xFF;
		}
		return 0;
	}

	/** Mark all created states as confirmed. */
	public static final void promoteAll() {
		StateTable.promote();
	}

	/** Get the active state value. */
	public static final int findActiveValue() {
		return StateTable.findActiveValue();
	}

}
