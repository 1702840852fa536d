/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com._1c.license.activator.ring;

class ActivateLifecycleClosure {
}
