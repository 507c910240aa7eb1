/*
 * Last step of creating or editing a group: shows the host's group with its photo, name,
 * description and a type-specific image and texts. Binding needs both the view and visibility;
 * onViewCreated and setUserVisibleHint each bind when the other condition already holds, whichever
 * comes last. The button submits through the host and then tracks a summary event of type,
 * visibility and invite permission.
 */
package app.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import app.util.EventTracker;
import zalnovel.model.GroupDefault;
import zalnovel.zema.R;

public class ReviewGroupFragment extends GroupFragment implements View.OnClickListener {

    private ImageView groupImage;
    private TextView groupName;
    private TextView groupDescription;

    private ImageView typeImage;
    private TextView typeDescription;
    private TextView subHeader;
    private TextView nameLabel;
    private Button createButton;

    private void bindGroup(@NonNull final GroupDefault gd) {

        if (TextUtils.isEmpty(gd.getPhoto()))
            groupImage.setImageResource(R.drawable.group_picture);
        else if (!gd.getPhoto().startsWith("http"))
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + gd.getPhoto(), groupImage);
        else
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(gd.getPhoto(), groupImage);

        groupName.setText(gd.getName());
        groupDescription.setText(gd.getDescription());
        // A positive group id means the group already exists, so the button and type texts switch
        // to their edit wording.
        if (gd.getGroupId() > 0)
            createButton.setText(R.string.create_group_review_edit_ok);

        // The announcement check comes before isPrivate, so a private announcement is shown as an
        // announcement, while sendReviewEvent reports it as "Grupo privado".
        if (gd.getType().equals("ANNOUNCEMENT")) {

            typeImage.setImageResource(R.drawable.group_annoucement_indicator);

            if (gd.getGroupId() > 0)
                typeDescription.setText(R.string.create_group_review_edit_annoucement);
            else
                typeDescription.setText(R.string.create_group_review_announcment);

            subHeader.setText(R.string.create_annoucment_review_your_info_content);
            nameLabel.setText(R.string.name);

        } else if (gd.isPrivate()) {

            typeImage.setImageResource(R.drawable.private_group_indicator);
            if (gd.getGroupId() > 0)
                typeDescription.setText(R.string.create_group_review_edit_private);
            else
                typeDescription.setText(R.string.create_group_review_private);

            subHeader.setText(R.string.create_group_review_your_info_content);
            nameLabel.setText(R.string.name);

        } else if (gd.getType().equals("SINGLE")) {

            // Reached only for a non-private SINGLE group; a non-private group of any other type
            // leaves the type image and texts as set in the layout.
            typeImage.setImageResource(R.drawable.public_group_indicator);

            if (gd.getGroupId() > 0)
                typeDescription.setText(R.string.create_group_review_edit_public);
            else
                typeDescription.setText(R.string.create_group_review_public);

            subHeader.setText(R.string.create_group_review_your_info_content);
            nameLabel.setText(R.string.name);

        }

    }

    private void sendReviewEvent(@NonNull final GroupDefault hostGroup) {

        // Texto de tipo de grupo no evento
        final String type = hostGroup.isPrivate() ? "Grupo privado" :
                hostGroup.getType() != null && hostGroup.getType().equals("ANNOUNCEMENT") ? "Mural de comunicados" :
                        "Grupo público";

        final Map<String, Object> publicParameters = new HashMap<>(3);

        // Adiciona no objeto o tipo de grupo
        publicParameters.put("Tipo de grupo", type);
        // Adiciona no objeto a visibilidade do grupo
        publicParameters.put("Visibilidade do grupo", hostGroup.isVisible() ?
                "Todos" :
                "Invisível");
        // Adiciona no objeto a permissão de convidar do grupo
        publicParameters.put("Convite", hostGroup.isAdminInviteOnly() ?
                "Admin" :
                "Todos");

        // Registra o evento
        EventTracker.track(getContext(), "Finalizar criação do grupo", publicParameters);

    }

    @Override
    public void onClick(final View v) {

        // The host submits first and the event is sent afterwards, reading the host's group again;
        // with no GroupHost, neither happens.
        submitHost();

        if (getHostGroup() != null)
            sendReviewEvent(getHostGroup());

    }

    @NonNull
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_review_group, container, false);

        groupImage = view.findViewById(R.id.group_image);
        groupName = view.findViewById(R.id.group_name);
        groupDescription = view.findViewById(R.id.group_description);

        typeImage = view.findViewById(R.id.group_image_type);
        typeDescription = view.findViewById(R.id.group_type_description);
        subHeader = view.findViewById(R.id.group_header_sub);
        nameLabel = view.findViewById(R.id.group_name_label);

        createButton = view.findViewById(R.id.create_group);

        ((TextView)view.findViewById(R.id.group_create_step_indicator)).
                setText(getString(R.string.create_group_step, "3", "3"));

        return view;
    }

    @Override
    public void onViewCreated(final View v, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        createButton.setOnClickListener(this);
        // a page marked visible before its view existed is bound now
        if (getUserVisibleHint() && getHostGroup() != null)
            bindGroup(getHostGroup());

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Without a view the fields are still null, so binding waits for onViewCreated.
        if (isVisibleToUser && getHostGroup() != null && getView() != null)
            bindGroup(getHostGroup());

    }

}
