/*
 * Immutable hardware resource made through Builder: a name, a value and a compare rule, any of
 * which may be null if not set. Equality and hash use only name and value, so two resources that
 * differ only in their rule count as the same.
 */
package com._1c.license.activator.hard;

import com._1c.license.activator.internal.hard.CompResourceRules;

import java.util.Objects;

/**
 * Аппаратный ресурс компьютера: имя, значение и правило сравнения
 * 
 */
public final class CompResource {

	private final String name;
	private final String value;
	private final CompResourceRules cmpRule;

	private CompResource(Builder builder) {
		this.name = builder.name;
		this.value = builder.value;
		this.cmpRule = builder.cmpRule;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public CompResourceRules getCmpRule() {
		return cmpRule;
	}

	/**
	 * Matches equals: the rule is left out of both.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		CompResource other = (CompResource) obj;
		return Objects.equals(name, other.name) && Objects.equals(value, other.value);
	}

	@Override
	public String toString() {
		// Prints e.g. "cpu : x"; a null name or value prints as "null".
		return name + " : " + value;
	}

	/**
	 * Builder setters return the builder for chaining; build makes a new resource from the current
	 * values on every call.
	 */
	public static class Builder {

		private String name;
		private String value;
		private CompResourceRules cmpRule;

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder value(String value) {
			this.value = value;
			return this;
		}

		public Builder cmpRule(CompResourceRules cmpRule) {
			this.cmpRule = cmpRule;
			return this;
		}

		public CompResource build() {
			return new CompResource(this);
		}
	}
}
