package net.milavio.pqms;

/** A check-sheet section: its encoded DEFECT_CD, its name and its SECT. */
public class GroupDTO {
	private String id;
	private String name;
	private String sect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSect() {
		return sect;
	}

	public void setSect(String sect) {
		this.sect = sect;
	}
}
