/*
 * Tests that role and group admin objects read back what setUp wrote, and that copies rebuilt
 * through their write methods match the originals. Each test starts from the store state set by
 * fresh and changes the store directly through mql. Equality is checked with hasBeenModified(dr):
 * an object that was read earlier is renamed to the copy's name, or kept while the store changes,
 * and false means the store now holds what the object holds.
 */
package com.valrevex.drv6tools.common.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Roles and groups: parent, site, kind of role, children and assignments (persons, roles, groups). */
public class drRoleAndGroupAdminObjectsTest extends drAdminObjectJobData {

	@Before
	public void setUp() throws Exception {
		// Parents and children are added before the role or group that names them. designer1 gets
		// the role Designer, which is a project role with child Checker, and the group Team, which
		// is hidden with child Reviewers.
		fresh("add person designer1\n"
				+ "add role Engineering\n"
				+ "add role Checker\n"
				+ "add role Designer description 'designs' parent Engineering site Main asaproject child Checker\n"
				+ "modify person designer1 assign role Designer\n"
				+ "add group Staff\n"
				+ "add group Reviewers\n"
				+ "add group Team description 'the team' parent Staff site Main hidden child Reviewers\n"
				+ "modify person designer1 assign group Team");
	}

	@Test
	public void rolesAndGroupsAreReadAndCopiesBuiltFromThemReadBackEqual() throws Exception {
		drRoleAdminObject designer = drRoleAdminObject.retrieve(dr, "Designer");
		// All read values are joined into one string, so a single assertion covers them. The
		// asaproject flag reads back as role type "project", and designer1's assignment type is
		// "person".
		assertEquals("Engineering Main project [Checker] [designer1] person", designer.getParentRole() + " "
				+ designer.getSite() + " " + designer.getRoleType() + " " + designer.getChildRoles() + " "
				+ designer.getAssignments() + " " + designer.getAssignmentType("designer1"));
		// addRole takes no children or assignments, so the copy gets them in the two calls that
		// follow.
		drRoleAdminObject roleCopy = drRoleAdminObject.addRole(dr, designer.getDescription(), designer.getParentRole(),
				designer.getSite(), designer.getRoleType(), designer.isHidden(), "Designer Copy");
		roleCopy.addRoleChildrens(dr, designer.getChildRoles());
		roleCopy.saveAssignments(dr, designer.getAssignmentTypeMap());
		assertEquals(designer.getAssignments(), drRoleAdminObject.getAssignments(dr, "Designer Copy"));
		// After the rename the check looks up "Designer Copy" in the store, so false shows that
		// the copy equals what was read from Designer.
		designer.setName("Designer Copy");
		assertFalse(designer.hasBeenModified(dr));

		drGroupAdminObject team = drGroupAdminObject.retrieve(dr, "Team");
		assertEquals("Staff Main true [Reviewers] [designer1]", team.getParent() + " " + team.getSite() + " "
				+ team.isHidden() + " " + team.getChildNames() + " " + team.getAssignments());
		drGroupAdminObject groupCopy = drGroupAdminObject.addGroup(dr, team.getDescription(), team.getParent(),
				team.getSite(), team.isHidden(), "Team Copy");
		groupCopy.addGroupChildrens(dr, team.getChildNames());
		groupCopy.saveAssignments(dr, team.getAssignmentTypeMap());
		team.setName("Team Copy");
		assertFalse(team.hasBeenModified(dr));
	}

	@Test
	public void removedChildAndAssignmentAreFoundAndPutBack() throws Exception {
		drRoleAdminObject designer = drRoleAdminObject.retrieve(dr, "Designer");
		// The held designer still lists Checker as a child, so it now differs from the store.
		mql("modify role Designer remove child Checker");
		assertTrue(designer.hasBeenModified(dr));
		// A freshly retrieved object writes the child back. The held one keeps its old state and
		// serves as the expected value.
		drRoleAdminObject.retrieve(dr, "Designer").addRoleChildrens(dr, new ArrayList<>(Arrays.asList("Checker")));
		assertFalse(designer.hasBeenModified(dr));

		drGroupAdminObject team = drGroupAdminObject.retrieve(dr, "Team");
		// The same check for groups, using a removed person assignment and the held team's
		// assignment map.
		mql("modify person designer1 remove assign group Team");
		assertTrue(team.hasBeenModified(dr));
		drGroupAdminObject.retrieve(dr, "Team").saveAssignments(dr, team.getAssignmentTypeMap());
		assertFalse(team.hasBeenModified(dr));
	}

	@Test
	public void severalGroupChildrenAreAddedAndRemovedInOneCommand() throws Exception {
		// Both children go in one call, and getChildNames keeps the given order: [Team,
		// Reviewers].
		drGroupAdminObject.retrieve(dr, "Staff").addGroupChildrens(dr, new ArrayList<>(Arrays.asList("Team", "Reviewers")));
		assertEquals("[Team, Reviewers]", drGroupAdminObject.retrieve(dr, "Staff").getChildNames().toString());
		// Removing every child leaves an empty list, printed "[]".
		drGroupAdminObject.retrieve(dr, "Staff").removeGroupChildren(dr, new ArrayList<>(Arrays.asList("Team", "Reviewers")));
		assertEquals("[]", drGroupAdminObject.retrieve(dr, "Staff").getChildNames().toString());
	}
}
