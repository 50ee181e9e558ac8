// Stand-in for the PDF SDK's Action: a PDF action (base type).
package com.pspdfkit.annotations.actions;

public abstract class Action {
}
