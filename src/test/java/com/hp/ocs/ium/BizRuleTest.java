package com.hp.ocs.ium;

import static org.junit.Assert.*;

import org.junit.Test;

import com.hp.siu.collector.rules.Rule;
import com.hp.siu.collector.rules.RuleException;
import com.hp.siu.utils.NormalizedMeteredEvent;

public class BizRuleTest {

	/** Returns its result (or throws its failure) for every event and remembers what it received. */
	static class TestRule extends BizRule {
		NormalizedMeteredEvent result;
		NormalizedMeteredEvent received;
		RuleException failure;

		TestRule(Rule next, NormalizedMeteredEvent result) {
			next_ = next;
			this.result = result;
		}

		public NormalizedMeteredEvent applyRule(NormalizedMeteredEvent in) throws RuleException {
			received = in;
			if (failure != null)
				throw failure;
			return result;
		}
	}

	/** The last rule of the chain: records the events it is handed. */
	static class LastRule extends Rule {
		NormalizedMeteredEvent in, out;

		public void applyRule(NormalizedMeteredEvent in, NormalizedMeteredEvent out) {
			this.in = in;
			this.out = out;
		}
	}

	@Test
	public void chainPassesOnOrDrops() throws Exception {
		NormalizedMeteredEvent in = new NormalizedMeteredEvent();
		NormalizedMeteredEvent changed = new NormalizedMeteredEvent();
		NormalizedMeteredEvent out = new NormalizedMeteredEvent();
		LastRule last = new LastRule();
		TestRule second = new TestRule(last, in);
		TestRule first = new TestRule(second, changed);

		first.applyRule(in, out);
		assertSame(in, first.received);
		assertSame(changed, second.received);
		assertSame(in, last.in);
		assertSame(out, last.out);

		// the first rule drops the event: the rest of the chain is not called
		second.received = null;
		last.in = null;
		first.result = null;
		first.applyRule(in, out);
		assertNull(second.received);
		assertNull(last.in);

		first.result = changed;
		second.failure = new RuleException("bad event");
		try {
			first.applyRule(in, out);
			fail();
		} catch (RuleException e) {
			assertSame(second.failure, e);
		}
	}
}
