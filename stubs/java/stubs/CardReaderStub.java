package stubs;

import java.io.File;
import java.security.Provider;
import java.util.Collections;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

/**
 * Stand-in for the smart card reader, a device: a provider of the TerminalFactory type "Stub"
 * whose one reader holds a card while the file named by the system property stubs.card.file
 * exists (touch it to insert the card, remove it to take the card out). The card itself is the
 * SoftHSM2 token of stubs/softhsm-token.sh, reached over PKCS#11: the reader only tells whether
 * the card is in, and offers no connection or waiting.
 */
public final class CardReaderStub extends Provider {

	private static final long serialVersionUID = 1L;

	private static final String NOT_OFFERED = "Not offered by the stand-in reader";

	public CardReaderStub() {
		super("CardReaderStub", "1.0", "Stand-in smart card reader");
		put("TerminalFactory.Stub", Factory.class.getName());
	}

	public static final class Factory extends TerminalFactorySpi {

		public Factory(Object params) {
		}

		@Override
		protected CardTerminals engineTerminals() {
			return new Terminals();
		}
	}

	static final class Terminals extends CardTerminals {

		private final Reader reader = new Reader();

		@Override
		public List<CardTerminal> list(State state) {
			// Insertions and removals are not tracked, so those states list no reader.
			boolean listed = state == State.ALL
					|| state == State.CARD_PRESENT && reader.isCardPresent()
					|| state == State.CARD_ABSENT && !reader.isCardPresent();
			return listed ? Collections.<CardTerminal>singletonList(reader) : Collections.<CardTerminal>emptyList();
		}

		@Override
		public boolean waitForChange(long timeout) throws CardException {
			// A real CardTerminals waits here for a card insertion or removal; this stub always
			// throws a CardException instead.
			throw new CardException(NOT_OFFERED);
		}
	}

	static final class Reader extends CardTerminal {

		@Override
		public String getName() {
			return "Stub card reader";
		}

		@Override
		public boolean isCardPresent() {
			return new File(System.getProperty("stubs.card.file", "target/card")).exists();
		}

		@Override
		public Card connect(String protocol) throws CardException {
			throw new CardException(NOT_OFFERED);
		}

		@Override
		public boolean waitForCardPresent(long timeout) throws CardException {
			throw new CardException(NOT_OFFERED);
		}

		@Override
		public boolean waitForCardAbsent(long timeout) throws CardException {
			throw new CardException(NOT_OFFERED);
		}
	}
}
