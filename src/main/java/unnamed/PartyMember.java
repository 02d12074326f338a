package unnamed;

/**
 * A party member.
 */
public class PartyMember {
	public byte heroType;
}
