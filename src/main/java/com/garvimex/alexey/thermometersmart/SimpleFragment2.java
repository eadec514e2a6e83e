package com.garvimex.alexey.thermometersmart;

import com.lib.alexey.app.graph.SimpleFragment;

/**
 * Base of Fragment2Graph2: the same as the graph fragments' base.
 */
public abstract class SimpleFragment2 extends SimpleFragment {
}
