/*
 * Public entry point for the three job sections. Each constant wraps one section implementation
 * and forwards visitors to it, so a caller picks a section by constant and an operation by
 * visitor.
 */
package COM.elrolix.webservices.fmerest.v3.resources.transformations.sections;

import COM.elrolix.fmeserver.api.FMEServerException;

/**
 * These are what you actually want to use.
 */
public enum Section {
    completed(new CompletedSection()),
    running(new RunningSection()),
    queued(new QueuedSection());
    
    /**
     * One implementation instance per constant, shared by every caller.
     */
    private ISection logic_;
    
    private Section(ISection logic) {
        logic_ = logic;
    }
    
    public void accept(ISectionVisitor visitor) throws FMEServerException {
        logic_.accept(visitor);
    }
    
}
